/*
 * Click handler that passes the WearDetailsActivity and its poiDetails to
 * CarAppUtils.openNavigation. The place is read at click time, so a later change to poiDetails is
 * picked up.
 */
package app.location;

import android.view.View;

import androidx.car.app.CarAppUtils;

import de.alratia.osmlocator.base.activities.WearDetailsActivity;

public final class RouteClickListener implements View.OnClickListener {

    public final WearDetailsActivity activity;

    public RouteClickListener(WearDetailsActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
    	final WearDetailsActivity activity = this.activity;
    	CarAppUtils.openNavigation(activity, activity.poiDetails);
    }
}
