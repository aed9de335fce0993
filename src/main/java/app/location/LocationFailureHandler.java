package app.location;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

import de.alratia.pharmacylocator.R;

import app.logging.ErrorLogger;

public final class LocationFailureHandler implements m6.g_2 {
    public final LocationActivity activity;

    @Override
    public final void a(Exception exc) {
        LocationActivity locationActivity = this.activity;
        LocationManager locationManager = (LocationManager) locationActivity.getSystemService("location");
        // Location can be on even when the settings check fails. In that case updates start
        // without asking the user. API 28 and later has one switch; older versions accept either
        // the GPS or the network provider.
        if ((Build.VERSION.SDK_INT >= 28 ? locationManager.isLocationEnabled() : locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network"))) {
            locationActivity.requestLocationUpdates();
            return;
        }
        // Other failures have no resolution intent to launch here, so they only show an error.
        if (!(exc instanceof j5.h_2)) {
            Toast.makeText(locationActivity, R.string.error_obtaining_location, Toast.LENGTH_LONG).show();
            return;
        }
        // Let the user resolve the settings problem; the result arrives in onActivityResult.
        try {
            PendingIntent pendingIntent = ((j5.h_2) exc).p.u;
            if (pendingIntent != null) {
                m5.o_2.i(pendingIntent);
                // Request code 7774 must match the code checked in
                // LocationActivity.onActivityResult.
                locationActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 7774, null, 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    public LocationFailureHandler(LocationActivity locationActivity) {
        this.activity = locationActivity;
    }
}
