// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map-ready callback under the
// name the map fragments implement; the map handed on is always an app.maps.MapWrapper (see mapapi.MapWrapper).
package app.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public interface MapReadyCallback extends OnMapReadyCallback {
    void onMapReady(MapWrapper map);

    @Override
    default void onMapReady(GoogleMap map) {
        onMapReady((MapWrapper) map);
    }
}
