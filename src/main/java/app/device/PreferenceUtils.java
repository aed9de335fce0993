package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.poi.PlaceAddress;

import de.alratia.pharmacylocator.R;

import java.util.Locale;

/**
 * Utilities zur Verarbeitung von Voreinstellungen
 */
public final class PreferenceUtils {

    /**
     * Übernimmt die Adresse in einem Objekt / Datensatz aus den Vorreinstellungen.
     *
     * @param context Android-Kontext
     * @return ein Adresseobjekt
     */
    public static PlaceAddress loadAddress(Context context, double latitude, double longitude) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys append latitude and longitude as Java double text, e.g. 52.5 and 13.25 give key +
        // "52.513.25". Readers and writers must pass identical doubles. A missing field reads as
        // an empty string.
        String street = preferences.getString(context.getString(R.string.street_key) + latitude + longitude, "");
        String number = preferences.getString(context.getString(R.string.houseNumber_key) + latitude + longitude, "");
        String zip = preferences.getString(context.getString(R.string.postalCode_key) + latitude + longitude, "");
        String city = preferences.getString(context.getString(R.string.city_key) + latitude + longitude, "");
        String iso = preferences.getString(context.getString(R.string.countryCode_key) + latitude + longitude, "");
        return new PlaceAddress(street, number, zip, city, iso);
    }

    /**
     * Ermittelt, ob die Satellitenansicht gewählt ist.
     *
     * @param context        der Kontext
     * @param selectedSearch diejenige Objektart, für welche die Wahl gilt
     * @return true, falls die Satellitenansicht gewählt ist
     */
    public static boolean isSatelliteEnabled(Context context, int selectedSearch) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key suffix is selectedSearch - 1, e.g. search 1 uses "_0". setSatelliteEnabled must
        // use the same scheme. The default is off.
        return preferences.getBoolean(
                context.getString(R.string.is_satellite_key)
                        + "_"
                        + (selectedSearch - 1), false);
    }

    /**
     * Ermittelt den Nachtmodus zu einer Themenauswahl.
     *
     * @param context der Kontext
     * @param themeId der gewählte Themenwert
     * @return 1 für hell, 2 für dunkel, sonst -1 ab API 29 bzw. 3 darunter
     */
    public static int getThemeId(Context context, String themeId) {
        // The API-dependent fallback is set first and is overwritten only by the light or dark
        // value.
        int result = android.os.Build.VERSION.SDK_INT >= 29 ? -1
                : 3;
        if (themeId.equals(context.getString(R.string.value_theme_light))) {
            result = 1;
        } else if (themeId.equals(context.getString(R.string.value_theme_dark))) {
            result = 2;
        }
        return result;
    }

    /**
     * Ermittelt, ob anstelle von Meilen der metrische Maßstab gelten soll.
     *
     * @param context Anwendungskontext
     * @return true, falls metrischer Maßstab gewählt
     */
    public static boolean usesKilometers(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String scoreDefault = context.getString(R.string.value_default);
        String optionDefault = preferences.getString(context.getString(R.string.unit_of_length_key),
                scoreDefault);
        // && binds tighter than ||. Kilometres apply when chosen explicitly, or when the default
        // is kept and the locale is not exactly Locale.US.
        return optionDefault.equals(context.getString(R.string.value_kilometers)) || optionDefault.equals(scoreDefault)
                && !Locale.getDefault().equals(Locale.US);
    }

    /**
     * Liest den Filter-Status aus.
     *
     * @param context Anwendungskontext
     * @return aufzulistende Kategorien
     */
    public static boolean[] getFilterStates(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Without a stored size 15 categories are assumed, and each missing flag counts as
        // enabled.
        int length = settings.getInt(context.getString(R.string.filter_key) + "_size", 15);
        boolean[] filterStates = new boolean[length];
        for (int i = 0; i < length; i++) {
            filterStates[i] =
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean(context.getString(R.string.filter_key) + "_" + i, true);
        }
        return filterStates;
    }

    /**
     * Stellt eine Datenbankversion für ein abgespeichertes Objekt ein / oder entfernt dieses wieder
     *
     * @param context Anwendungskontext
     * @param value   Wert oder Konstante für nicht vorhanden
     */
    public static void setDbVersion(Context context, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // -1 removes the entry, which matches the -1 default in getDbVersion.
        if (value != -1) {
            editor.putInt(context.getString(R.string.db_version), value);
        } else {
            editor.remove(context.getString(R.string.db_version));
        }
        editor.apply();
    }

    /**
     * Setzt eine Datenbankversionsnummr.
     *
     * @param context Anwendungskontext
     * @param value   der zu speichernde Wert
     */
    public static void saveDbVersion(Context context, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.db_version), value);
        editor.apply();
    }

    /**
     * Speichert den Satellitenmodus.
     *
     * @param context         der Anwendungskontext
     * @param selectedSearch  diejenige Objektart, für welche die Wahl gilt
     * @param isFastSatellite ob die Satellitenansicht gewählt ist
     */
    public static void setSatelliteEnabled(Context context, int selectedSearch, boolean isFastSatellite) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean(context.getString(R.string.is_satellite_key)
                + "_"
                + (selectedSearch - 1), isFastSatellite);
        e.apply();
    }

    /**
     * Liest die gespeicherte Datenbankversion.
     *
     * @param context der Anwendungskontext
     * @return die Version oder -1, falls keine gespeichert ist
     */
    public static int getDbVersion(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(context.getString(R.string.db_version), -1);
    }

    /**
     * Ermittelt, wieviele Objekte gesamt gesucht werden.
     *
     * @param context der Anwendungskontext
     * @return der Wert
     */
    public static int getMaxCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is stored as a string. A non-numeric entry throws NumberFormatException.
        return Integer.parseInt(settings.getString(context.getString(R.string.max_count_key),
                context.getString(R.string.value_20)));
    }

    public static boolean hasAddress(Context context, double latitude, double longitude) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the street key is checked, so the other address fields may still be missing.
        return settings.contains(context.getString(R.string.street_key) + latitude + longitude);
    }
}
