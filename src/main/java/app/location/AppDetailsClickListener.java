/*
 * Click handler that opens the website of the place shown in AppDetailsActivity. It reads the
 * activity's poiDetails at click time, not when the listener is built.
 */
package app.location;

import android.view.View;

import androidx.car.app.CarAppUtils;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;

public final class AppDetailsClickListener implements View.OnClickListener {

    public final AppDetailsActivity activity;

    public AppDetailsClickListener(AppDetailsActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        CarAppUtils.openWebsite(this.activity, this.activity.poiDetails);
    }
}
