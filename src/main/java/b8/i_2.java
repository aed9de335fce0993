package b8;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Marker taps on the report map are consumed: the pin only shows where the place is, so no info window opens and
 * the camera stays.
 */
public final class i_2 implements GoogleMap.OnMarkerClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}
