package app.config;

import android.content.Context;
import android.location.Location;

import de.alratia.pharmacylocator.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The URLs of the POI queries around an origin, within the search radius (R.string.osm_max_search_radius).
 */
public final class PoiQueryUrls {
    private PoiQueryUrls() {
    }

    /**
     * The OSM query (Overpass QL) on server 1, 2 or 3: elements of the types in osm_types that have one of the
     * keys in osm_keys with one of the values in osm_values (any value when empty), as XML with the centres of
     * ways and relations. When relations are searched, their members come too, before them.
     */
    public static String osmQuery(Context context, Location origin, int server) {
        int url = server == 1 ? R.string.osm_server_1 : server == 2 ? R.string.osm_server_2 : R.string.osm_server_3;
        String around = String.format(Locale.US, "(around:%s,%.7f,%.7f);", context.getString(R.string.osm_max_search_radius),
                origin.getLatitude(), origin.getLongitude());
        List<String> types = Arrays.asList(context.getString(R.string.osm_types).split(","));
        String values = context.getString(R.string.osm_values);
        StringBuilder query = new StringBuilder("[out:xml][timeout:25];(");
        for (String type : types) {
            for (String key : context.getString(R.string.osm_keys).split(",")) {
                query.append(type).append("[\"").append(key).append('"');
                if (!values.isEmpty()) {
                    query.append("~\"^(").append(values.replace(',', '|')).append(")$\"");
                }
                query.append(']').append(around);
            }
        }
        query.append(");");
        if (types.contains("relation")) {
            query.append("(._;>;);");
        }
        query.append("out center;");
        return context.getString(url) + "?data=" + encode(query.toString());
    }

    /** The Places nearby search for the keyword places_keyword_types_default (pro). */
    public static String placesNearbySearch(Context context, Location origin) {
        return context.getString(R.string.places_nearby_url) + String.format(Locale.US, "?location=%.7f,%.7f", origin.getLatitude(),
                origin.getLongitude()) + "&radius=" + context.getString(R.string.osm_max_search_radius) + "&keyword="
                + encode(context.getString(R.string.places_keyword_types_default)) + "&key=" + encode(context.getString(R.string.places_api_key));
    }

    /** The geo search of the knowledge builds in the given language. */
    public static String knowledgeSearch(Context context, Location origin, String language) {
        return context.getString(R.string.knowledge_search_url, language) + "?action=query&list=geosearch&format=json&gslimit=50"
                + String.format(Locale.US, "&gscoord=%.7f%%7C%.7f", origin.getLatitude(), origin.getLongitude())
                + "&gsradius=" + Math.min(10000, Integer.parseInt(context.getString(R.string.osm_max_search_radius)));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
