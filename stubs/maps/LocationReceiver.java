// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a location source of the
// map's my-location layer; it hands the map's listener on through a GmsLocationReceiver.
package maps;

import com.google.android.gms.maps.LocationSource;

public interface LocationReceiver extends LocationSource {
    interface Callback extends LocationSource.OnLocationChangedListener {
    }
}
