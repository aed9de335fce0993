package app.tiles;

/**
 * One tile of the street-level image service: zoom level and the tile's column and row.
 */
public final class MapillaryRequest {
    public final int zoom;
    public final int x;
    public final int y;

    public MapillaryRequest(int zoom, int x, int y) {
        this.zoom = zoom;
        this.x = x;
        this.y = y;
    }
}
