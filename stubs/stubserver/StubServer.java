package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's outside servers (OSM POI query, icon config, images, reports and the services of the
 * other builds): one HTTP server on 127.0.0.1 with a path per service, doing the work from the data files in
 * stubs/stubserver/data. The app's base URLs (string resources) point at it.
 */
public final class StubServer {

    public static final int PORT = 8089;

    private static HttpServer server;

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized HttpServer start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            // each service registers its path here
            server.createContext("/poidb", new PoiDatabaseHandler());
            server.createContext("/knowledge/", new KnowledgeSearchHandler());
            server.createContext("/fuel/list.php", new FuelPriceHandler());
            server.createContext("/mapillary/", new MapillaryTileHandler());
            server.createContext("/report", new ReportHandler());
            server.createContext("/overpass/", new OverpassHandler());
            server.createContext("/places/", new PlacesNearbyHandler());
            server.createContext("/iconconfig/", new IconConfigHandler());
            server.start();
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on http://127.0.0.1:" + PORT);
    }
}
