package format;

import android.content.Context;

import java.util.Locale;

import app.device.PreferenceUtils;

/**
 * Distances and accuracies in the unit of length the settings choose (PreferenceUtils.usesKilometers).
 */
public final class DistanceFormatter {

    private static final double METRES_PER_MILE = 1609.344;
    private static final double FEET_PER_METRE = 3.28084;

    /** Metres up to 1 km, else kilometres; feet up to 0.1 mi, else miles. */
    public static String formatDistance(Context context, double metres) {
        if (PreferenceUtils.usesKilometers(context)) {
            return metres < 1000 ? String.format(Locale.getDefault(), "%d m", Math.round(metres))
                    : String.format(Locale.getDefault(), "%.1f km", metres / 1000);
        }
        double miles = metres / METRES_PER_MILE;
        return miles < 0.1 ? String.format(Locale.getDefault(), "%d ft", Math.round(metres * FEET_PER_METRE))
                : String.format(Locale.getDefault(), "%.1f mi", miles);
    }

    /** Whole metres or feet. */
    public static String formatAccuracy(Context context, float metres) {
        return PreferenceUtils.usesKilometers(context) ? String.format(Locale.getDefault(), "%d m", Math.round(metres))
                : String.format(Locale.getDefault(), "%d ft", Math.round(metres * FEET_PER_METRE));
    }
}
