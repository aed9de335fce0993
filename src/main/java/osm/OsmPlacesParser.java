/*
 * Parses a whole Places answer at once: the bytes are decoded as UTF-8, the status is checked, and
 * each entry of results becomes one Place2 placed relative to the regard fix, with the listener
 * told after each.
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
import java.util.ArrayList;

import logging.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON answer of the Places nearby search into Place2 entries (source PlacesAPI, distance and
 * bearing from the origin; the address is left to the reverse lookup). An answer that is no JSON or whose
 * status is neither OK nor ZERO_RESULTS gives null.
 */
public final class OsmPlacesParser {
    public final Context context;
    public final PlaceFix regard;
    public final OsmParserListener listener;

    public OsmPlacesParser(Context context, PlaceFix regard, OsmParserListener listener) {
        this.context = context;
        this.regard = regard;
        this.listener = listener;
    }

    public final ArrayList<Place2> parse(BufferedInputStream input) throws IOException {
        byte[] bytes = IOUtils.readInputStreamFully(input);
        try {
            JSONObject answer = new JSONObject(new String(bytes, "UTF-8"));
            // A missing status throws JSONException and so also gives null; ZERO_RESULTS passes
            // and yields an empty list.
            String status = answer.getString("status");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                // For example status REQUEST_DENIED logs "Places: REQUEST_DENIED" plus the
                // answer's error_message, or an empty text when there is none.
                ErrorLogger.getInstance().log("Places: " + status + " " + answer.optString("error_message"));
                return null;
            }
            ArrayList<Place2> results = new ArrayList<>();
            // optJSONArray gives null when results is absent, and the loop condition then ends at
            // once with an empty list.
            JSONArray places = answer.optJSONArray("results");
            for (int i = 0; places != null && i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                // An entry without geometry.location throws, which turns the whole answer into
                // null, not just that entry.
                JSONObject position = place.getJSONObject("geometry").getJSONObject("location");
                Location location = new Location("db");
                location.setLatitude(position.getDouble("lat"));
                location.setLongitude(position.getDouble("lng"));
                // distanceTo gives metres and bearingTo degrees east of true north from the regard
                // location; a missing name falls back to the default string and a missing place_id
                // to an empty id.
                results.add(new Place2(place.optString("name", context.getString(R.string.poi_name_default)),
                        new PlaceFix(location, new PlaceAddress()), regard.location.distanceTo(location), regard.location.bearingTo(location),
                        "", "", "", 1, new Bundle(), new PlaceSource(3, "", place.optString("place_id"), new Bundle()),
                        new ArrayList<LocationFix>(), new ArrayList<ArrayList<Location>>()));
                listener.showRunning();
            }
            return results;
        } catch (JSONException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }
}
