package carui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

import de.alratia.osmlocator.base.car.AppDetailsScreen;

/**
 * "Navigate here" on the car details pane: asks the car's navigation app to guide to the place.
 */
public final class DetailsClickListener implements OnClickListener {

    public final AppDetailsScreen screen;

    public DetailsClickListener(AppDetailsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick() {
        Location location = screen.place.fix.location;
        Uri uri = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude());
        screen.getCarContext().startCarApp(new Intent(CarContext.ACTION_NAVIGATE, uri));
    }
}
