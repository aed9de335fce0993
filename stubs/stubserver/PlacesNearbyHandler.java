package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Places nearby search (/places/nearbysearch/json?location=LAT,LON&radius=M&keyword=K&key=KEY).
 * Answers {"results":[{"place_id","name","geometry":{"location":{"lat","lng"}},"vicinity","types"}],"status"}
 * with the named elements of data/pharmacies.osm that have a tag whose value is the keyword, or the keyword in
 * their name, and lie within the radius (nodes at their position, ways and relations at their centre), nearest
 * first. Without a key the status is REQUEST_DENIED, with a bad location INVALID_REQUEST.
 */
public final class PlacesNearbyHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = FuelPriceHandler.query(exchange);
        if (query.getOrDefault("key", "").isEmpty()) {
            FuelPriceHandler.send(exchange, 200, "application/json",
                    "{\"results\":[],\"status\":\"REQUEST_DENIED\",\"error_message\":\"You must use an API key.\"}");
            return;
        }
        double lat, lon, radius;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lon = Double.parseDouble(location[1]);
            // A missing radius falls back to 50000, while the public Places nearby search answers
            // INVALID_REQUEST when neither radius nor rankby=distance is given.
            radius = Math.min(50000, Double.parseDouble(query.getOrDefault("radius", "50000")));
        } catch (RuntimeException e) {
            FuelPriceHandler.send(exchange, 200, "application/json", "{\"results\":[],\"status\":\"INVALID_REQUEST\"}");
            return;
        }
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<Object[]> found = new ArrayList<>();
        for (Map<Long, OsmData.Element2> byId : OsmData.ELEMENTS.values()) {
            for (OsmData.Element2 element : byId.values()) {
                String name = element.tags.get("name");
                if (name == null || !(element.tags.containsValue(keyword) || name.toLowerCase(Locale.ROOT).contains(keyword))) {
                    continue;
                }
                double[] at = element.type.equals("node") ? new double[]{element.lat, element.lon} : OsmData.centre(element);
                double distance = FuelPriceHandler.distance(lat, lon, at[0], at[1]);
                if (distance <= radius) {
                    found.add(new Object[]{element, at, distance});
                }
            }
        }
        // Every hit is returned at once, nearest first; the public service ranks by prominence
        // unless rankby=distance is asked for, and pages its results, at most 20 at a time, with a
        // next_page_token.
        found.sort((a, b) -> Double.compare((Double) a[2], (Double) b[2]));
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (Object[] hit : found) {
            OsmData.Element2 element = (OsmData.Element2) hit[0];
            double[] at = (double[]) hit[1];
            String street = (element.tags.getOrDefault("addr:street", "") + " " + element.tags.getOrDefault("addr:housenumber", "")).trim();
            String vicinity = street.isEmpty() ? element.tags.getOrDefault("addr:city", "") : street + ", " + element.tags.getOrDefault("addr:city", "");
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"place_id\":\"osm-").append(element.type).append('-').append(element.id)
                    .append("\",\"name\":\"").append(quote(element.tags.get("name")))
                    .append(String.format(Locale.ROOT, "\",\"geometry\":{\"location\":{\"lat\":%.7f,\"lng\":%.7f}}", at[0], at[1]))
                    .append(",\"vicinity\":\"").append(quote(vicinity)).append("\",\"types\":[\"").append(quote(keyword)).append("\"]}");
        }
        json.append("],\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK").append("\"}");
        FuelPriceHandler.send(exchange, 200, "application/json", json.toString());
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
