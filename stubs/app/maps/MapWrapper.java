// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map under the name the
// map fragments use; the map a MapView makes is one.
package app.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

public class MapWrapper extends GoogleMap {
    protected MapWrapper(MapView view, CameraPosition camera) {
        super(view, camera);
    }
}
