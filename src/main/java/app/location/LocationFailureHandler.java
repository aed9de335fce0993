/*
 * Handles a failed location-settings check for LocationActivity. If the device already has
 * location enabled, it starts updates anyway. Otherwise it opens the system resolution flow when
 * the failure is resolvable, or shows an error toast when it is not.
 */
package app.location;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import de.alratia.pharmacylocator.R;

import logging.ErrorLogger;

public final class LocationFailureHandler implements OnFailureListener {
    public final LocationActivity activity;

    @Override
    public final void onFailure(Exception exc) {
        LocationActivity locationActivity = this.activity;
        LocationManager locationManager = (LocationManager) locationActivity.getSystemService("location");
        // API 28 and later have a single isLocationEnabled; older versions count either the GPS or
        // the network provider. For example, network only still counts as enabled.
        if ((Build.VERSION.SDK_INT >= 28 ? locationManager.isLocationEnabled() : locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network"))) {
            locationActivity.requestLocationUpdates();
            return;
        }
        if (!(exc instanceof ResolvableApiException)) {
            Toast.makeText(locationActivity, R.string.error_obtaining_location, Toast.LENGTH_LONG).show();
            return;
        }
        // Let the user resolve the settings problem; the result arrives in onActivityResult.
        try {
            PendingIntent pendingIntent = ((ResolvableApiException) exc).getResolution();
            // A null resolution does nothing at all, leaving no updates and no toast.
            if (pendingIntent != null) {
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
