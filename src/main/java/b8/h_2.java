package b8;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

/**
 * Receives the one-off current location that the car screen asks for and hands it to the data
 * model as the new user location, which reloads the places around it.
 */
public final class h_2 implements OnSuccessListener<Location> {

    @Override
    public void onSuccess(Location location) {
        // The fused client answers null when it has no fix.
        if (location != null) {
            DataModel.getInstance().setUserLocation(new PlaceFix(location, new PlaceAddress()));
        }
    }
}
