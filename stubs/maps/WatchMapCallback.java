// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the wrapper that carries an
// info-window click listener to the map.
package maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class WatchMapCallback implements GoogleMap.OnInfoWindowClickListener {
    public final GoogleMap.OnInfoWindowClickListener listener;

    public WatchMapCallback(GoogleMap.OnInfoWindowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        listener.onInfoWindowClick(marker);
    }
}
