package app.config;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;

import app.poi.ChangeDetail;
import app.poi.Place2;

import com.google.android.gms.common.util.IOUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.alratia.pharmacylocator.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import logging.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the fuel prices of the stations around a load's origin (fuel builds in Germany) and puts the
 * prices of the station at a listed place (within 50 m) into that place's extras as doubles under the
 * labels "Diesel", "E5" and "E10". Every listed place is then marked as done in its source bundle, the value
 * ranges are rebuilt and the listeners are told.
 */
@SuppressLint("StaticFieldLeak")
public final class FuelDetailTask extends AsyncTask<Void, Void, JSONArray> {

    public static final String[] FUELS = {"diesel", "e5", "e10"};
    public static final String[] LABELS = {"Diesel", "E5", "E10"};

    public final DataModel.PoiLoadTask task;
    public final ArrayList<Place2> places;

    public FuelDetailTask(DataModel.PoiLoadTask task, ArrayList places) {
        this.task = task;
        this.places = places;
    }

    @Override
    public JSONArray doInBackground(Void... unused) {
        Location origin = task.origin.location;
        double radius = 0;
        for (Place2 place : places) {
            radius = Math.max(radius, place.distance);
        }
        HttpURLConnection urlConnection = null;
        try {
            // the service takes a radius of at most 25 km
            URL url = new URL(String.format(Locale.ROOT, "%s?lat=%f&lng=%f&rad=%.1f&sort=dist&type=all",
                    task.context.getString(R.string.fuel_prices_url), origin.getLatitude(), origin.getLongitude(),
                    Math.min(25, radius / 1000 + 1)));
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            byte[] bytes = IOUtils.readInputStreamFully(urlConnection.getInputStream());
            JSONObject answer = new JSONObject(new String(bytes, "UTF-8"));
            if (!answer.optBoolean("ok")) {
                ErrorLogger.getInstance().log(answer.optString("message"));
                return null;
            }
            return answer.getJSONArray("stations");
        } catch (IOException | JSONException e) {
            ErrorLogger.getInstance().log(e);
            if (urlConnection != null) {
                ErrorLogger.getInstance().logErrorStream(urlConnection.getErrorStream());
            }
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Runs on the UI thread, so the lists and ranges change only there. Without an answer nothing is marked,
     * and the next load tries again.
     */
    @Override
    public void onPostExecute(JSONArray stations) {
        if (stations == null) {
            return;
        }
        String key = BundleKeys.key(3);
        for (Place2 place : places) {
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.optJSONObject(i);
                Location location = new Location("fuel");
                location.setLatitude(station.optDouble("lat"));
                location.setLongitude(station.optDouble("lng"));
                if (place.fix.location.distanceTo(location) < 50) {
                    for (int f = 0; f < FUELS.length; f++) {
                        // a fuel the station doesn't sell is false
                        Object price = station.opt(FUELS[f]);
                        if (price instanceof Number) {
                            place.extras.putDouble(LABELS[f], ((Number) price).doubleValue());
                        }
                    }
                    break;
                }
            }
            place.source.extras.putInt(key, 1);
        }
        DataModel model = DataModel.getInstance();
        model.attributeRanges.clear();
        task.accumulateRanges((ArrayList) places);
        model.notifyListeners(ChangeDetail.eDetailsChange);
    }
}
