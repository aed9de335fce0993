/*
 * Forwards each location in a fused-provider result batch, in delivery order, to DataModel as the
 * user's location, wrapped in a PlaceFix with an empty PlaceAddress.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

public final class LocationResultListener extends LocationCallback {
    @Override
    public final void onLocationResult(LocationResult locationResult) {
        for (Location location : locationResult.getLocations()) {
            DataModel.getInstance().setUserLocation(new PlaceFix(location, new PlaceAddress()));
        }
    }
}
