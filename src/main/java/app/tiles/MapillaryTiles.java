package app.tiles;

import android.location.Location;

/**
 * The app's tile math: the Web Mercator tile that holds a location.
 */
public final class MapillaryTiles {

    // zoom level of the street-level image tiles
    public static final int ZOOM = 14;

    /**
     * The tile at zoom 14 that contains the location, e.g. (52.52, 13.405) gives 14/8802/5373.
     */
    public static MapillaryRequest tileAt(Location location) {
        int n = 1 << ZOOM;
        double latRad = Math.toRadians(location.getLatitude());
        int x = (int) Math.floor((location.getLongitude() + 180.0) / 360.0 * n);
        int y = (int) Math.floor((1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n);
        return new MapillaryRequest(ZOOM, Math.min(Math.max(x, 0), n - 1), Math.min(Math.max(y, 0), n - 1));
    }
}
