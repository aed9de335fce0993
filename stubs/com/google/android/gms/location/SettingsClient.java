// Stand-in for Google Play services (location and its availability check), which need Google's app: see README.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' location settings client (public API names). It checks the device's
 * android.location.LocationManager: the settings are satisfied when location is on and a provider that one
 * of the requests needs is enabled; otherwise the task fails with a ResolvableApiException whose resolution
 * opens the system's location settings.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean on = Build.VERSION.SDK_INT < 28 || locationManager.isLocationEnabled();
        boolean satisfied = on && request.requests.isEmpty();
        for (LocationRequest locationRequest : request.requests) {
            for (String provider : FusedLocationProviderClient.providers(locationManager, locationRequest.getPriority())) {
                satisfied |= on && locationManager.isProviderEnabled(provider);
            }
        }
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                "Location settings are not satisfied", resolution)));
    }
}
