/*
 * Shows one place on a small watch layout: a fixed title, the inherited poiDetails bound into a
 * list item, and two buttons, one to show the place on a map and one for directions, each with a
 * listener that gets this activity.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.device.PlaceViewHelper;
import app.location.DirectionsClickListener;
import app.location.PoiDetailsActivity;
import app.location.RouteClickListener;

import de.alratia.pharmacylocator.R;

public class WearDetailsActivity extends PoiDetailsActivity {
    public static final int NO_VALUE = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_details_wear);

        // title
        TextView titleTextView = findViewById(R.id.poiDetailsHeader);
        titleTextView.setText(R.string.detail_activity_title);

        // create listItem
        View listItemView = findViewById(R.id.poiDetailsListItem);
        // poiDetails is inherited from PoiDetailsActivity and is bound only after the layout is
        // set.
        PlaceViewHelper.bindPlace(this, listItemView, poiDetails);

        View showOnMapButton = findViewById(R.id.poiDetailsFABShowOnMap);
        showOnMapButton.setOnClickListener(new DirectionsClickListener(this));

        View routeButton = findViewById(R.id.poiDetailsFABDirections);
        routeButton.setOnClickListener(new RouteClickListener(this));
    }
}
