package app.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

/**
 * Hands a location that the fused client answers (the device's last known one in
 * LocationActivity.checkLocationSettings, the car screen's one-off current one) to the data model as the new
 * user location, which reloads the places around it.
 */
public final class UserLocationListener implements OnSuccessListener<Location> {
    @Override
    public void onSuccess(Location location) {
        // The fused client answers null when it has no fix.
        if (location != null) {
            DataModel.getInstance().setUserLocation(new PlaceFix(location, new PlaceAddress()));
        }
    }
}
