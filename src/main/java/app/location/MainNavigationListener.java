package app.location;

import com.google.android.material.navigation.NavigationView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * Listener registered on the navigation view.
 */
public final class MainNavigationListener implements NavigationView.a_2 {

    /**
     * Holds the activity and the navigation view. Neither reference is null-checked here.
     */
    public final AppMainActivity activity;
    public final NavigationView navigationView;

    public MainNavigationListener(final AppMainActivity activity2, NavigationView navigation) {
        this.activity = activity2;
        this.navigationView = navigation;
    }
}
