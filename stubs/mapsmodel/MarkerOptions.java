// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the options of a new marker
// (map.delegate.addMarker).
package mapsmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptions {
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;
}
