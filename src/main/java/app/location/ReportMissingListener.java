package app.location;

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
}
