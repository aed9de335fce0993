/*
 * Looks up a typed address on a background thread with the platform Geocoder, asking for at most
 * one match. The first match becomes a PlaceFix whose location has the match's coordinates and the
 * current time. onPostExecute runs on the main thread: it closes the activity's progress dialog if
 * it is open, then either shows an alert or hands the fix to DataModel as the search location. A
 * null result stands for both no match and an IOException from the geocoder.
 */
package tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import app.config.DataModel;
import app.device.DialogUtils;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;
import logging.ErrorLogger;

/**
 * Turns the typed address into a place with the platform's geocoder and makes it the search
 * location. The activity's progress dialog is closed when the task ends; an address that is not
 * found is told to the user and leaves the search as it was.
 */
public final class GeocodingTask extends AsyncTask<Void, Void, PlaceFix> {

    public final String address;
    private final Context context;
    private final AppMainActivity activity;

    public GeocodingTask(Context context, String address, AppMainActivity activity) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.activity = activity;
    }

    @Override
    protected PlaceFix doInBackground(Void... unused) {
        try {
            List<Address> found = new Geocoder(context).getFromLocationName(address, 1);
            // The geocoder's null and empty answers both end as null, which onPostExecute reports
            // as address not found.
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address place = found.get(0);
            Location location = new Location("geocoder");
            location.setLatitude(place.getLatitude());
            location.setLongitude(place.getLongitude());
            location.setTime(System.currentTimeMillis());
            // Each address part passes through text, so PlaceAddress gets empty strings instead of
            // nulls for parts the geocoder left out.
            return new PlaceFix(location, new PlaceAddress(text(place.getThoroughfare()), text(place.getSubThoroughfare()),
                    text(place.getPostalCode()), text(place.getLocality()), text(place.getCountryCode())));
        } catch (IOException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(PlaceFix fix) {
        // The dialog is checked first because the activity may have none, or it may already be
        // closed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (fix == null) {
            DialogUtils.showAlert(activity, R.string.info, R.string.address_not_found);
        } else {
            DataModel.getInstance().setSearchLocation(fix, false);
        }
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    private static String text(String part) {
        return part == null ? "" : part;
    }
}
