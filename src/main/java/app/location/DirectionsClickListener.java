/*
 * Opens the shown place in whatever app handles geo URIs. It builds a geo: URI from the
 * coordinates of the activity's poiDetails fix and starts an ACTION_VIEW intent for it through
 * CarAppUtils.startActivitySafely.
 */
package app.location;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.car.app.CarAppUtils;

import app.poi.PlaceFix;
import de.alratia.osmlocator.base.activities.WearDetailsActivity;

public final class DirectionsClickListener implements View.OnClickListener {

    public final WearDetailsActivity activity;

    public DirectionsClickListener(WearDetailsActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
    	final WearDetailsActivity activity = this.activity;
        PlaceFix place = activity.poiDetails.fix;

        // For a fix at 52.52, 13.405 this builds "geo:52.52,13.405". StringBuilder.append(double)
        // uses Double.toString, so the decimal separator is a dot in every locale.
        StringBuilder uriBuilder = new StringBuilder("geo:")
                .append(place.location.getLatitude())
                .append(',')
                .append(place.location.getLongitude());
        Uri gmmIntentUri = Uri.parse(uriBuilder.toString());
        CarAppUtils.startActivitySafely(activity,
                new Intent(Intent.ACTION_VIEW, gmmIntentUri));
    }
}
