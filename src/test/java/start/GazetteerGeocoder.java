/*
 * Replaces Android's Geocoder in Robolectric with lookups in a CSV gazetteer that is read again
 * from the working directory on every call. Name lookups keep entries whose full name contains the
 * trimmed query, ignoring case, in file order up to maxResults. Position lookups sort all entries
 * by an approximate flat distance and return the nearest maxResults.
 */
package start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the start (the host's part): answers from the stub gazetteer
 * stubs/stubserver/data/gazetteer.csv ("street, city, country;cc;lat;lon"), by name and by nearest position.
 */
@Implements(Geocoder.class)
public class GazetteerGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (Address address : gazetteer()) {
            // Both sides are lowercased and the query is trimmed, so " main " matches an entry
            // containing "Main".
            if (found.size() < maxResults && address.getFeatureName().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> all = gazetteer();
        // Longitude differences are scaled by cos(latitude): at 60° one degree of longitude counts
        // as half a degree of latitude.
        all.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, (a.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude)))));
        // A maxResults larger than the gazetteer returns all entries.
        return all.subList(0, Math.min(maxResults, all.size()));
    }

    private static List<Address> gazetteer() throws IOException {
        List<Address> addresses = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "stubserver", "data", "gazetteer.csv"))) {
            String[] fields = line.split(";");
            // The name part is split at ", ": "A, B, C" gives street A, city B and country C; "B,
            // C" gives no street; a single part is used as both city and country.
            String[] parts = fields[0].split(", ");
            Address address = new Address(Locale.GERMANY);
            address.setFeatureName(fields[0]);
            address.setCountryCode(fields[1].toUpperCase(Locale.ROOT));
            address.setLatitude(Double.parseDouble(fields[2]));
            address.setLongitude(Double.parseDouble(fields[3]));
            address.setCountryName(parts[parts.length - 1]);
            address.setLocality(parts[Math.max(0, parts.length - 2)]);
            if (parts.length > 2) {
                address.setThoroughfare(parts[0]);
            }
            addresses.add(address);
        }
        return addresses;
    }
}
