package carui;

import androidx.car.app.model.OnClickListener;

import app.poi.Place2;

import de.alratia.osmlocator.base.car.AppDetailsScreen;
import de.alratia.osmlocator.base.car.AppMainScreen;

/**
 * A tap on a row of the car place list opens the details screen of that place.
 */
public final class PlaceClickListener implements OnClickListener {

    public final AppMainScreen screen;
    public final Place2 place;

    public PlaceClickListener(AppMainScreen screen, Place2 place) {
        this.screen = screen;
        this.place = place;
    }

    @Override
    public void onClick() {
        screen.getScreenManager().push(new AppDetailsScreen(screen.getCarContext(), place));
    }
}
