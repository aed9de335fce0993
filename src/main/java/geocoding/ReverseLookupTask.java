package geocoding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.poi.PlaceAddress;
import app.poi.PlaceFix;

import de.alratia.pharmacylocator.R;

import java.io.IOException;
import java.util.List;

import logging.ErrorLogger;

/**
 * Looks up the address of a fix with the platform's Geocoder, stores it in the fix and in the address cache
 * that PreferenceUtils.loadAddress reads (keys: field key + latitude + longitude), and tells the listener.
 * Nothing changes when no address is found.
 */
@SuppressLint("StaticFieldLeak")
public final class ReverseLookupTask extends AsyncTask<Void, Void, Address> {
    private final Context context;
    private final PlaceFix fix;
    private final LocationDataListener listener;

    public ReverseLookupTask(Context context, PlaceFix fix, LocationDataListener listener) {
        this.context = context;
        this.fix = fix;
        this.listener = listener;
    }

    @Override
    protected Address doInBackground(Void... unused) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.location.getLatitude(), fix.location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            ErrorLogger.getInstance().log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        if (address == null) {
            return;
        }
        // PlaceAddress holds street, house number, postal code, city and country code in this order
        fix.address = new PlaceAddress(text(address.getThoroughfare()), text(address.getSubThoroughfare()),
                text(address.getPostalCode()), text(address.getLocality()), text(address.getCountryCode()));
        double latitude = fix.location.getLatitude(), longitude = fix.location.getLongitude();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.street_key) + latitude + longitude, fix.address.title)
                .putString(context.getString(R.string.houseNumber_key) + latitude + longitude, fix.address.subtitle)
                .putString(context.getString(R.string.postalCode_key) + latitude + longitude, fix.address.street)
                .putString(context.getString(R.string.city_key) + latitude + longitude, fix.address.city)
                .putString(context.getString(R.string.countryCode_key) + latitude + longitude, fix.address.postcode)
                .apply();
        listener.onAddressChanged(fix);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
