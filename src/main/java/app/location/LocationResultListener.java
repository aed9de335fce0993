package app.location;

import android.location.Location;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

public final class LocationResultListener extends d6.d_2 {
    @Override
    public final void a(LocationResult locationResult) {
        // Every location in the result is passed on in list order, each with a new default
        // address.
        for (Location location : (List<Location>) locationResult.p) {
            DataModel.getInstance().setUserLocation(new PlaceFix(location, new PlaceAddress()));
        }
    }
}
