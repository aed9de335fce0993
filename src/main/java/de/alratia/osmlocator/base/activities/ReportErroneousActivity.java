/*
 * Lets the user report a place as wrong. The place arrives as a bundle under "poi" and is shown in
 * a list item with its compass hidden, and a dropdown offers six reasons. Each visible reason has
 * a report id at the same index in ReasonsAdapter. The chosen index is kept in selectedIndex and
 * restored from the saved instance state when the activity is recreated. The form counts as valid
 * only when the base email check passes and a reason is chosen; submitReport then builds a message
 * from the place's lines, coordinates, source, reason id, email and comment and hands it to a
 * ReportTask.
 */
package de.alratia.osmlocator.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.car.app.CarAdHelper;

import app.device.PackageNames;
import app.device.PlaceViewHelper;
import app.location.EmailTextWatcher;
import app.location.ErroneousMapReadyCallback;
import app.location.ReportBaseActivity;
import app.location.ReportTypeClickListener;
import app.poi.Place2;
import app.report.ReportComposer;
import app.task.ReportTask;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReportErroneousActivity extends ReportBaseActivity {

    /**
     * Set from the intent in onCreate; submitReport reads its lines, fix and source.
     */
    public Place2 poi;
    // -1: no reason selected yet
    public int selectedIndex = -1;

    public static final int NO_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a reason chosen before recreation; onSaveInstanceState always writes this
            // key, so the stored -1 or index comes back as it was.
            selectedIndex = savedInstanceState.getInt("selectedItemIndex");
        }
        setContentView(R.layout.layout_activity_report_erroneous);

        Toolbar ownActionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(ownActionBar);
        // customize action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        Bundle poiExtras = intent.getBundleExtra("poi");
        // Place2.fromBundle turns the "poi" bundle that the starting activity built with
        // Place2.toBundle back into a place.
        poi = Place2.fromBundle(poiExtras);
        //--------------Bearbeitung der info der Apo---------------------------
        View listItemView = findViewById(R.id.poiDetailsListItem);
        PlaceViewHelper.bindPlace(this, listItemView, poi);

        // Hiding der compass icon in listItemView(poiDetailsListItem) für Report Fenster
        View listCompassView = listItemView.findViewById(R.id.listItemCompassView);
        listCompassView.setVisibility(View.INVISIBLE);

        //--------------------Grund--------------------------
        // init reasons dropdown list
        String[] reasons = new String[] {
                getString(R.string.reason_perm_closed),
                getString(R.string.reason_temp_closed),
                getString(R.string.reason_not_existent),
                getString(R.string.reason_duplicate),
                getString(R.string.reason_moved),
                getString(R.string.reason_other),
        };
        // This array must keep the same order and length as the reasons array, because
        // submitReport looks up reasonIds with the index of the visible entry; for example,
        // choosing the fourth entry (index 3) sends the duplicate id.
        String[] reasonIds = new String[] {
                getString(R.string.reason_id_perm_closed),
                getString(R.string.reason_id_temp_closed),
                getString(R.string.reason_id_not_existent),
                getString(R.string.reason_id_duplicate),
                getString(R.string.reason_id_moved),
                getString(R.string.reason_id_other),
        };
        ReasonsAdapter reasonsAdapter = new ReasonsAdapter(this, reasons, reasonIds);
        AutoCompleteTextView reasonsACTV = findViewById(R.id.reasonsACTV);
        reasonsACTV.setAdapter(reasonsAdapter);
        reasonsACTV.setOnItemClickListener(new ReportTypeClickListener(this));
        // restore selection state
        if (selectedIndex != -1) {
            Object selectedObject = reasonsAdapter.getItem(selectedIndex);
            // Passing false as the filter flag sets the text without filtering, so restoring the
            // reason does not open the suggestion list.
            reasonsACTV.setText((CharSequence) selectedObject, false);
        }

        // Karte init
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.reportErroneousMapFragment);
        // requireNonNull fails at once with a NullPointerException if the layout has no map
        // fragment with this id; otherwise the callback gets this activity once the map is ready.
        Objects.requireNonNull(mapFragment).getMapAsync(new ErroneousMapReadyCallback(this));
        TextInputEditText emailTextField = (TextInputEditText) findViewById(R.id.emailTextField);
        emailTextField.addTextChangedListener(new EmailTextWatcher(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored after the base state so that onCreate can bring back either -1 or the chosen
        // index.
        savedInstanceState.putInt("selectedItemIndex", selectedIndex);
    }

    @Override
    public final boolean isEmailValid() {
        // A good address alone is not enough; with no reason chosen (-1) the form stays invalid.
        return super.isEmailValid() && selectedIndex != -1;
    }

    @Override
    public final void submitReport() {
        TextInputEditText mail = findViewById(R.id.emailTextField);
        TextInputEditText comment = findViewById(R.id.commentTextField);
        AutoCompleteTextView reasonsACTV = findViewById(R.id.reasonsACTV);
        ReasonsAdapter reasonsAdapter = (ReasonsAdapter) reasonsACTV.getAdapter();

        // prepare mail properties
        String mailAdr = mail.getText() != null ? mail.getText().toString() : "";
        // A null Editable for the email or comment becomes an empty string, so the composer never
        // gets null text.
        String commentText = comment.getText() != null ? comment.getText().toString() : "";

        // usual report text
        List<String> placeLines = poi.getLines(1);
        // The coordinates are added as "lat,lon", for example 52.5,13.4, after the place's own
        // lines and before its source.
        placeLines.add(poi.fix.location.getLatitude() + "," + poi.fix.location.getLongitude());
        placeLines.add(poi.source.toString());
        // The collected lines are joined with "\n" into one place info string for the message.
        String placeInfo = CarAdHelper.joinNonEmpty("\n", (ArrayList) placeLines).toString();

        String message = ReportComposer.format(
                this,
                placeInfo,
                poi.fix.toLatLng(),
                reasonsAdapter.reasonIds[selectedIndex],
                mailAdr,
                commentText
        );
        // get app name
        String appName = PackageNames.getAppName(this);
        // send report
        ReportTask reportTask = new ReportTask(this, appName, reasonsAdapter.reasonIds[selectedIndex], message);
        // selectedIndex must not be -1 here, since it indexes reasonIds both for the message and
        // for the task's category; the isEmailValid check requires a chosen reason.
        reportTask.execute();
    }

    public static final class ReasonsAdapter extends ArrayAdapter<String> {
        /**
         * Index-aligned with the displayed reason strings, so a dropdown position maps directly to
         * its report id.
         */
        public final String[] reasonIds;

        public ReasonsAdapter(Context context, String[] resources, String[] reasonIds) {
            // The built-in simple_list_item_1 layout shows each reason as a single line of text.
            super(context, android.R.layout.simple_list_item_1, resources);
            this.reasonIds = reasonIds;
        }
    }
}
