package app.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Marker taps on the report map are consumed: the pin only shows where the place is, so no info window opens and
 * the camera stays.
 */
public final class ReportMarkerClickListener implements GoogleMap.OnMarkerClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
