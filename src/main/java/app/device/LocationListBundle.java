package app.device;

import android.location.Location;
import android.os.Bundle;

import androidx.car.app.ProviderFactory;

import app.poi.LocationFix;

import java.util.ArrayList;

/**
 * Utilities für den Austausch von Standorten.
 */
public final class LocationListBundle {

    /**
     * All keys derive from this class name. Element keys append the list index, e.g. LOCATION_KEY
     * + 2 for the third element.
     */
    public static final String SIZE_KEY = ProviderFactory.concat(LocationListBundle.class.getName(), "size");
    public static final String NAME_KEY = ProviderFactory.concat(LocationListBundle.class.getName(), "name");
    public static final String LOCATION_KEY = ProviderFactory.concat(LocationListBundle.class.getName(), "location");
    public static final String BUNDLE_KEY = ProviderFactory.concat(LocationListBundle.class.getName(), "bundle");
    /**
     * The same keys for a list of lists, e.g. Place2's routes: the count and the prefix of its items.
     */
    public static final String KEY_SIZE = SIZE_KEY;
    public static final String KEY_ITEM_PREFIX = BUNDLE_KEY;

    /**
     * Rekonstruiert eine deserialisierte Liste.
     *
     * @param bundle zu lesendes Objekt
     * @param clazz  erwarteter Typ
     * @return Liste der Bezugspunkte
     */
    public static <T> ArrayList<T> fromBundle(Bundle bundle, Class<T> clazz) {
        // clazz must be Location or LocationFix, otherwise IllegalArgumentException is thrown, but
        // only when size is above zero. A missing size reads as 0 and yields an empty list.
        ArrayList<T> list = new ArrayList<>();
        int size = bundle.getInt(SIZE_KEY);
        for (int i = 0; i < size; i++) {
            if (clazz.equals(Location.class)) {
                Location location = bundle.getParcelable(LOCATION_KEY + i);
                list.add((T) location);
            } else if (clazz.equals(LocationFix.class)) {
                // The name entry is written from LocationFix.provider. A bundle built from plain
                // Locations has no name entry, so the name reads as null.
                String s = bundle.getString(NAME_KEY + i);
                Location l = bundle.getParcelable(LOCATION_KEY + i);
                list.add((T) new LocationFix(s, l));
            } else {
                throw new IllegalArgumentException("Unsupported type");
            }
        }
        return list;
    }

    /**
     * Serialisiert und kopiert eine Liste in ein Bundle.
     *
     * @param list zu kopierende Liste
     * @return das Ziel der Kopie
     */
    public static <T> Bundle toBundle(ArrayList<T> list) {
        // Elements may mix Location and LocationFix. A null or other element throws
        // IllegalArgumentException and the partly filled bundle is dropped.
        Bundle result = new Bundle();
        int size = list.size();
        result.putInt(SIZE_KEY, size);
        for (int i = 0; i < list.size(); i++) {
            T o = list.get(i);
            if (o instanceof Location) {
                Location location = (Location) o;
                result.putParcelable(LOCATION_KEY + i, location);
            } else if (o instanceof LocationFix) {
                LocationFix f = (LocationFix) o;
                result.putString(NAME_KEY + i, f.provider);
                result.putParcelable(LOCATION_KEY + i, f.location);
            } else {
                throw new IllegalArgumentException("Unsupported type");
            }
        }
        return result;
    }
}
