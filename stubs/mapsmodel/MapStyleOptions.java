// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a map style as JSON text
// (map.delegate.setMapStyle).
package mapsmodel;

public final class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
