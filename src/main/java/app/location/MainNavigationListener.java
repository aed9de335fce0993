package app.location;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import app.billing.BillingManager;
import app.config.DataModel;
import app.poi.LocationSource;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.SettingsActivity;
import de.alratia.pharmacylocator.R;

/**
 * Listener registered on the navigation view.
 */
public final class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the activity and the navigation view. Neither reference is null-checked here.
     */
    public final AppMainActivity activity;
    public final NavigationView navigationView;

    public MainNavigationListener(final AppMainActivity activity2, NavigationView navigation) {
        this.activity = activity2;
        this.navigationView = navigation;
    }

    /**
     * Switches between the search near the location and at an address (the data model's state
     * shows the search item), starts the purchase of the pro version or opens the settings, and
     * closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_drawer_search_near_location) {
            DataModel.getInstance().setState(LocationSource.eUserLocation);
        } else if (id == R.id.menu_drawer_search_at_address) {
            DataModel.getInstance().setState(LocationSource.eSearchLocation);
        } else if (id == R.id.menu_drawer_pro_info) {
            BillingManager.getInstance().launchBillingFlow2(activity);
        } else if (id == R.id.menu_drawer_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
        activity.drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
