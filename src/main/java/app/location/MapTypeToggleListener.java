/*
 * Toggles the map in ReportMissingActivity between two map types and keeps a stored flag and the
 * button icon in step. The flag read first decides which branch runs. That branch sets the map
 * type, swaps the icon and stores the opposite flag, so the next click takes the other branch.
 */
package app.location;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.device.PreferenceUtils;
import de.alratia.osmlocator.base.activities.ReportMissingActivity;
import de.alratia.pharmacylocator.R;

public final class MapTypeToggleListener implements View.OnClickListener {

    public final ReportMissingActivity activity;
    public final FloatingActionButton fab;

    public MapTypeToggleListener(ReportMissingActivity activity2,
                                 FloatingActionButton fab2) {
        this.activity = activity2;
        this.fab = fab2;
    }

    @Override
    public void onClick(View view) {
        final ReportMissingActivity activity = this.activity;
        // Clicks made before the map exists do nothing and leave the stored flag unchanged.
        if (activity.map != null) {
            // The same 3 is passed to the read and to both writes, so all three address one stored
            // flag.
            if (PreferenceUtils.isSatelliteEnabled(activity, 3)) {
                activity.map.setMapType(1);
                this.fab.setImageResource(R.drawable.ic_fab_satellite);
                PreferenceUtils.setSatelliteEnabled(activity, 3, false);
            } else {
                activity.map.setMapType(4);
                this.fab.setImageResource(R.drawable.ic_fab_map);
                PreferenceUtils.setSatelliteEnabled(activity, 3, true);
            }
        }
    }
}
