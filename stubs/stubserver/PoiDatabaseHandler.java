package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the POI database download of the cash builds (/poidb). GET ?version=N answers 204 when the
 * client's version N is the current one, and otherwise the whole data file data/poidb.tsv: a first line
 * "version TAB V", then one line per cash point with name, street, city, postal code, info, lat and lon,
 * separated by tabs.
 */
public final class PoiDatabaseHandler implements HttpHandler {

    static final Path DATA = Paths.get("stubs", "stubserver", "data", "poidb.tsv");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String> lines = Files.readAllLines(DATA);
        int current = Integer.parseInt(lines.get(0).split("\t")[1]);
        String client = FuelPriceHandler.query(exchange).getOrDefault("version", "-1");
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(client);
        } catch (NumberFormatException e) {
            FuelPriceHandler.send(exchange, 400, "text/plain", "bad version: " + client);
            return;
        }
        if (clientVersion == current) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(DATA);
        exchange.getResponseHeaders().set("Content-Type", "text/tab-separated-values; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
