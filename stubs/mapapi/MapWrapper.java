// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map under the name the
// camera idle callback gets; this is the class of the map a MapView makes.
package mapapi;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

public class MapWrapper extends app.maps.MapWrapper {
    /** The camera-move-started listener as the app's ReportMissingListener implements it. */
    public interface MapCallback extends com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener {
    }

    public MapWrapper(MapView view, CameraPosition camera) {
        super(view, camera);
    }
}
