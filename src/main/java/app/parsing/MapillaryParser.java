package app.parsing;

import android.location.Location;

import com.wdtinc.mapbox_vector_tile.adapt.jts.MvtReader;
import com.wdtinc.mapbox_vector_tile.adapt.jts.TagKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.model.JtsLayer;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import app.poi.Place2;
import app.tiles.MapillaryRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads a vector tile of the street-level image service and finds the image nearest a place.
 */
public final class MapillaryParser {

    // layer of the image points in the tile
    public static final String LAYER_IMAGE = "image";

    /**
     * The id of the image point of the tile nearest the place, or "" if the tile has none. The
     * tile's own coordinates run from 0 to its extent, from the north-west corner; the request
     * tells where the tile lies.
     */
    public static String parseImageId(InputStream in, MapillaryRequest request, Place2 poi) throws IOException {
        JtsLayer layer = MvtReader.loadMvt(in, new GeometryFactory(), new TagKeyValueMapConverter())
                .getLayer(LAYER_IMAGE);
        String nearestId = "";
        if (layer == null) {
            return nearestId;
        }
        double tiles = 1 << request.zoom;
        float nearest = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (Geometry geometry : layer.getGeometries()) {
            Object id = geometry.getUserData() instanceof Map ? ((Map) geometry.getUserData()).get("id") : null;
            if (!(geometry instanceof Point) || id == null) {
                continue;
            }
            Point point = (Point) geometry;
            double lng = (request.x + point.getX() / layer.getExtent()) / tiles * 360.0 - 180.0;
            double lat = Math.toDegrees(Math.atan(Math.sinh(
                    Math.PI * (1.0 - 2.0 * (request.y + point.getY() / layer.getExtent()) / tiles))));
            Location.distanceBetween(poi.fix.location.getLatitude(), poi.fix.location.getLongitude(),
                    lat, lng, distance);
            if (distance[0] < nearest) {
                nearest = distance[0];
                nearestId = String.valueOf(id);
            }
        }
        return nearestId;
    }
}
