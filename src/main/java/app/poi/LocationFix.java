/*
 * Immutable pairing of a provider string with an Android Location; both fields are final.
 */
package app.poi;

import android.location.Location;

public final class LocationFix {
    public final String provider;
    public final Location location;

    public LocationFix(String provider, Location location) {
        this.provider = provider;
        this.location = location;
    }
}
