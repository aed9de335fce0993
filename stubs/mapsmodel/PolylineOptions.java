// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the options of a new line
// (map.delegate.addPolyline).
package mapsmodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public int color = 0xff000000;
    public final List<LatLng> points = new ArrayList<>();
}
