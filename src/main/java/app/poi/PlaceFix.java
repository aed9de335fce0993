/*
 * Pairs a Location with an optional address and decides whether a new fix should replace an
 * earlier one. The location must be non-null for toLatLng and isBetterThan.
 */
package app.poi;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public final class PlaceFix {
    public final Location location;
    public PlaceAddress address;

    public PlaceFix(Location location, PlaceAddress address) {
        this.location = location;
        this.address = address;
    }

    /**
     * Copies latitude and longitude into the maps LatLng type.
     */
    public final LatLng toLatLng() {
        return new LatLng(this.location.getLatitude(), this.location.getLongitude());
    }

    // a missing fix is always beaten
    public final boolean isBetterThan(PlaceFix other) {
        // Times are in milliseconds and distances and accuracies in meters. This fix wins if it is
        // more than five minutes newer, or if its accuracy value is more than 10 below the
        // other's: 12 against 25 wins, since 22 < 25. Otherwise it needs the same whole-meter
        // accuracy, or an accuracy under 20 that is present, plus being over one second newer and
        // at least 10 meters away.
        boolean better = true;
        if (other != null) {
            boolean muchNewer = (this.location.getTime() > other.location.getTime() + 5 * 60 * 1000);
            boolean moreAccurate = (this.location.getAccuracy() + 10.0f < other.location.getAccuracy());
            boolean sameAccuracy = ((int) this.location.getAccuracy() == (int) other.location.getAccuracy());
            boolean accurate = this.location.hasAccuracy() && (this.location.getAccuracy() < 20.0f);
            boolean newer = (this.location.getTime() > other.location.getTime() + 1 * 1000);
            boolean moved = !(this.location.distanceTo(other.location) < 10.0f);
            better = muchNewer || moreAccurate || ((sameAccuracy || accurate) && newer && moved);
        }
        return better;
    }

    public static final int DEFAULT_VALUE = 0;
}
