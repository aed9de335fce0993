package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.wdtinc.mapbox_vector_tile.adapt.jts.MvtEncoder;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.model.JtsLayer;
import com.wdtinc.mapbox_vector_tile.adapt.jts.model.JtsMvt;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the street-level image service's vector tiles: GET /mapillary/{z}/{x}/{y} answers a
 * Mapbox vector tile whose layer "image" holds one point (property "id") for each image of
 * data/mapillary_images.csv ("id;lat;lon") that lies in that Web Mercator tile.
 */
public final class MapillaryTileHandler implements HttpHandler {

    static final String DATA = "stubs/stubserver/data/mapillary_images.csv";

    /**
     * Every zoom gets an "image" layer whose points carry only "id"; the public Mapillary tile
     * service serves its image layer only at zoom 14, with more properties such as capture time
     * and sequence, and needs an access token that this stub never reads.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body;
        int status = 200;
        try {
            int z = Integer.parseInt(parts[2]);
            int x = Integer.parseInt(parts[3]);
            int y = Integer.parseInt(parts[4]);
            body = MvtEncoder.encode(new JtsMvt(new JtsLayer("image", imagesInTile(z, x, y))),
                    MvtLayerParams.DEFAULT, new UserDataKeyValueMapConverter());
        } catch (RuntimeException e) {
            status = 400;
            body = "expected /mapillary/{z}/{x}/{y}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/vnd.mapbox-vector-tile" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The images of the data file inside the tile, as points in tile coordinates (0..extent, y down). */
    static List<Geometry> imagesInTile(int z, int x, int y) throws IOException {
        GeometryFactory factory = new GeometryFactory();
        int extent = MvtLayerParams.DEFAULT.extent;
        double tiles = 1 << z;
        List<Geometry> points = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f.length < 3 || line.startsWith("#")) {
                continue;
            }
            double lat = Math.toRadians(Double.parseDouble(f[1]));
            double tileX = (Double.parseDouble(f[2]) + 180.0) / 360.0 * tiles - x;
            double tileY = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * tiles - y;
            if (tileX < 0 || tileX >= 1 || tileY < 0 || tileY >= 1) {
                continue;
            }
            Geometry point = factory.createPoint(new Coordinate(Math.floor(tileX * extent), Math.floor(tileY * extent)));
            Map<String, Object> properties = new HashMap<>();
            properties.put("id", Long.parseLong(f[0].trim()));
            point.setUserData(properties);
            points.add(point);
        }
        return points;
    }
}
