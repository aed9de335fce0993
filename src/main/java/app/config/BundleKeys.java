package app.config;

/**
 * The app's own bundle keys: DataModel reads a place's fuel-detail state under key(3), and FuelDetailTask
 * writes it there. The code hides the key texts behind this call; none is decoded here: each key is made from
 * its index, so reader and writer meet on the same key.
 */
public final class BundleKeys {

    public static String key(int index) {
        return "key." + index;
    }
}
