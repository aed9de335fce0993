// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a marker on the map, as
// MapUtils makes it from the delegate the map returns.
package mapsmodel;

import mapmodel.MapMarker;
import mapsmarker.MarkerDelegate;

public final class Marker extends MapMarker {
    public Marker(MarkerDelegate delegate) {
        super(delegate);
    }
}
