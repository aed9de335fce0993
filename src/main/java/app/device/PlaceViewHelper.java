package app.device;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.car.app.CarAdHelper;

import app.icon.IconManager;
import app.poi.Place2;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import de.alratia.osmlocator.base.views.CompassView;
import de.alratia.pharmacylocator.R;

import format.DistanceFormatter;

/**
 * Fills a place row (layout_list_item_poi) and starts the ads of a screen.
 */
public final class PlaceViewHelper {

    /** Every view of the row is set, so a recycled row shows nothing of its former place. */
    public static void bindPlace(Context context, View view, Place2 place) {
        ((ImageView) view.findViewById(R.id.listItemIcon)).setImageDrawable(IconManager.getInstance().getIcon(place).drawable);
        ((TextView) view.findViewById(R.id.listItemName)).setText(place.name);
        ((TextView) view.findViewById(R.id.listItemDistance)).setText(DistanceFormatter.formatDistance(context, place.distance));
        CompassView compass = view.findViewById(R.id.listItemCompassView);
        compass.bearing = place.bearing;
        compass.invalidate();
        CharSequence details = CarAdHelper.joinNonEmpty("\n", place.getDetailLines(1));
        TextView detailsView = view.findViewById(R.id.listItemDetails);
        detailsView.setText(details);
        detailsView.setVisibility(details.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Initialises the ads and gives the screen's banner (R.id.adView, if it has one) its ad unit. */
    public static void setupAds(Activity activity, String adUnitId) {
        MobileAds.initialize(activity);
        AdView adView = activity.findViewById(R.id.adView);
        if (adView != null) {
            adView.setAdUnitId(adUnitId);
        }
    }
}
