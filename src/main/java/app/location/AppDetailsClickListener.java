package app.location;

import android.view.View;

import androidx.car.app.q0_2;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;

public final class AppDetailsClickListener implements View.OnClickListener {

    public final AppDetailsActivity activity;

    public AppDetailsClickListener(AppDetailsActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        // poiDetails is read at click time, not when the listener is made.
        q0_2.i(this.activity, this.activity.poiDetails);
    }
}
