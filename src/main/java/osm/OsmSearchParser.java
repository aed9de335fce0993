/*
 * Parses a geo search answer into Place2 entries in the answer's order, each placed relative to
 * the regard fix; the whole stream is read before any JSON is parsed, and the listener is told
 * once per article.
 */
package osm;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.poi.LocationFix;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;

import com.google.android.gms.common.util.IOUtils;

import de.alratia.pharmacylocator.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import logging.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the answer of the knowledge builds' per-language geo search (JSON, query.geosearch[] with pageid,
 * title, lat, lon) into Place2 entries: the article title as name, its page as website, source type 4.
 */
public final class OsmSearchParser {
    public final Context context;
    public final PlaceFix regard;
    public final String language;
    public final OsmParserListener listener;

    public OsmSearchParser(Context context, PlaceFix regard, String language, OsmParserListener listener) {
        this.context = context;
        this.regard = regard;
        this.language = language;
        this.listener = listener;
    }

    /**
     * Returns null after logging when the answer is no such JSON. IOException propagates. The stream is
     * closed in every case.
     */
    public final ArrayList parse(BufferedInputStream input) throws IOException {
        // Created before the try so the loop can fill it; on a JSON failure the partly filled list
        // is dropped.
        ArrayList<Place2> results = new ArrayList<>();
        try {
            byte[] bytes = IOUtils.readInputStreamFully(input, false);
            // A missing query or geosearch key throws JSONException, as does a missing lat, lon,
            // pageid or title in any article.
            JSONArray articles = new JSONObject(new String(bytes, StandardCharsets.UTF_8))
                    .getJSONObject("query").getJSONArray("geosearch");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                Location location = new Location("db");
                location.setLatitude(article.getDouble("lat"));
                location.setLongitude(article.getDouble("lon"));
                // getString also turns a numeric pageid into text, so 12345 becomes "12345".
                String id = article.getString("pageid");
                // The website is the language's search URL with "w/api.php" replaced by "?curid="
                // and the id, so a URL ending in ".../w/api.php" with pageid 12345 becomes
                // ".../?curid=12345"; a URL without that part is kept whole.
                Place2 poi = new Place2(article.getString("title"), new PlaceFix(location, new PlaceAddress()),
                        regard.location.distanceTo(location), regard.location.bearingTo(location), "", "",
                        context.getString(R.string.knowledge_search_url, language).replace("w/api.php", "?curid=" + id),
                        1, new Bundle(), new PlaceSource(4, "", id, new Bundle()),
                        new ArrayList<LocationFix>(), new ArrayList<ArrayList<Location>>());
                results.add(poi);
                listener.showRunning();
            }
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        } finally {
            input.close();
        }
        // An empty geosearch array reaches here and gives an empty list, not null.
        return results;
    }
}
