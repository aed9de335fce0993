package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the per-language encyclopedia geo search of the knowledge builds
 * (/knowledge/LANG/w/api.php?action=query&list=geosearch&gscoord=LAT|LON&gsradius=M&gslimit=N&format=json).
 * Answers {"query":{"geosearch":[{"pageid","ns","title","lat","lon","dist","primary"}]}} with the articles of
 * data/knowledge.tsv (language, page id, title, lat, lon) in that language within the radius, nearest first.
 * A language that has no articles at all gets 404, as a missing language site would.
 */
public final class KnowledgeSearchHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // /knowledge/LANG/w/api.php
        String language = path.length > 2 ? path[2] : "";
        Map<String, String> query = FuelPriceHandler.query(exchange);
        String[] coord = query.getOrDefault("gscoord", "").split("\\|");
        double lat, lon, radius;
        int limit;
        try {
            lat = Double.parseDouble(coord[0]);
            lon = Double.parseDouble(coord[1]);
            radius = Double.parseDouble(query.getOrDefault("gsradius", "10000"));
            limit = Integer.parseInt(query.getOrDefault("gslimit", "10"));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            FuelPriceHandler.send(exchange, 200, "application/json",
                    "{\"error\":{\"code\":\"badcoord\",\"info\":\"Invalid coordinate provided\"}}");
            return;
        }
        boolean known = false;
        List<Object[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "stubserver", "data", "knowledge.tsv"))) {
            String[] f = line.split("\t");
            if (!f[0].equals(language)) {
                continue;
            }
            known = true;
            double dist = FuelPriceHandler.distance(lat, lon, Double.parseDouble(f[3]), Double.parseDouble(f[4]));
            if (dist <= radius) {
                found.add(new Object[]{f, dist});
            }
        }
        if (!known) {
            FuelPriceHandler.send(exchange, 404, "text/plain", "no such language: " + language);
            return;
        }
        found.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        StringBuilder json = new StringBuilder("{\"batchcomplete\":\"\",\"query\":{\"geosearch\":[");
        for (Object[] hit : found.subList(0, Math.min(limit, found.size()))) {
            String[] f = (String[]) hit[0];
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"pageid\":").append(f[1]).append(",\"ns\":0,\"title\":\"")
                    .append(f[2].replace("\\", "\\\\").replace("\"", "\\\"")).append("\",\"lat\":").append(f[3])
                    .append(",\"lon\":").append(f[4]).append(",\"dist\":")
                    .append(Math.round((Double) hit[1] * 10) / 10.0).append(",\"primary\":\"\"}");
        }
        FuelPriceHandler.send(exchange, 200, "application/json", json.append("]}}").toString());
    }
}
