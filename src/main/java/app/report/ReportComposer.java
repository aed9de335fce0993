package app.report;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.alratia.pharmacylocator.R;

/**
 * Builds the text of a report of an erroneous or missing place.
 */
public final class ReportComposer {

    /**
     * The reporter's e-mail, the reason id, the position as "lat,lng" and the comment, followed by
     * the place's own lines (empty for a missing place).
     */
    public static String format(Context context, String placeInfo, LatLng position, String reasonId,
                                String email, String comment) {
        return context.getString(R.string.report_message, email, reasonId,
                position.latitude + "," + position.longitude, comment, placeInfo);
    }
}
