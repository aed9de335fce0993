// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the wrapper that carries a
// my-location button listener to the map.
package maps;

import com.google.android.gms.maps.GoogleMap;

public final class MyLocationButtonCallback implements GoogleMap.OnMyLocationButtonClickListener {
    public final GoogleMap.OnMyLocationButtonClickListener listener;

    public MyLocationButtonCallback(GoogleMap.OnMyLocationButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return listener.onMyLocationButtonClick();
    }
}
