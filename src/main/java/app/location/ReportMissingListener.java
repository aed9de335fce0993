package app.location;

import android.view.MenuItem;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;
import mapapi.MapWrapper;

/**
 * MapCallback bound to a single ReportMissingActivity instance.
 */
public final class ReportMissingListener implements MapWrapper.MapCallback {

    public final ReportMissingActivity activity;

    public ReportMissingListener(ReportMissingActivity activity2) {
        this.activity = activity2;
    }

    /**
     * The user moved the map away from its start, so the report may be sent once the e-mail is
     * valid.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        activity.mapMoved = true;
        MenuItem menuItem = activity.sendMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(activity.isEmailValid());
        }
    }
}
