package carui;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.car.app.Screen;
import androidx.car.app.Session;

import de.alratia.osmlocator.base.car.AppMainScreen;

/**
 * The car app session that AppMainService hands to the host; its first screen lists the nearby
 * places.
 */
public final class HostInfo extends Session {

    @NonNull
    @Override
    public Screen onCreateScreen(@NonNull Intent intent) {
        return new AppMainScreen(getCarContext());
    }
}
