// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a marker on the map, reached
// through its delegate.
package mapmodel;

import mapsmarker.MarkerDelegate;

public class MapMarker {
    public final MarkerDelegate delegate;

    public MapMarker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }
}
