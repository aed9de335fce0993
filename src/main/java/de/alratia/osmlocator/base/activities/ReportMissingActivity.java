/*
 * Lets the user report a place missing from the map by moving the map to its position and sending
 * the map center. The mapMoved flag, restored from the saved state on recreation, gates validity
 * together with the base email check. A transparent overlay above the map gets a touch listener
 * built with the form's ScrollView, and a floating button toggles the map layer. submitReport
 * reads the camera target through map and sends it with the "MISSING" reason, the email and the
 * comment through a ReportTask.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.device.PackageNames;
import app.device.PreferenceUtils;
import app.location.EmailTextWatcher;
import app.location.MapScrollTouchListener;
import app.location.MapTypeToggleListener;
import app.location.MissingMapReadyCallback;
import app.location.ReportBaseActivity;
import app.report.ReportComposer;
import app.task.ReportTask;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.pharmacylocator.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.Objects;

/**
 * Activity to report a place that is missing at the chosen map position.
 */
public class ReportMissingActivity extends ReportBaseActivity {

    public static final int NO_VALUE = 0;

    /**
     * Starts false and is restored from the saved state; isEmailValid requires it to be true.
     */
    public boolean mapMoved = false;
    /**
     * Must be set before submitReport runs, since the camera position is read through it.
     */
    public GoogleMap map;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // restore state
            mapMoved = savedInstanceState.getBoolean("mapMoved");
        }
        setContentView(R.layout.layout_activity_report_missing);
        Toolbar ownActionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(ownActionBar);
        // customize action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // init map, attach listener to "onMapReady"
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.reportMissingMapFragment);
        // The ready callback gets the saved state along with the activity, because the map arrives
        // asynchronously after onCreate returns.
        Objects.requireNonNull(mapFragment).getMapAsync(new MissingMapReadyCallback(this, savedInstanceState));

        //--------Verhalten in aktuelle Karte innterhalb die Handlungenfenster------------------------
        ScrollView scrollView = findViewById(R.id.reportMissingScrollView);
        View mapLayoutTransparent = findViewById(R.id.reportMissingMapFragmentTransparentOverlay);
        // The touch listener on the overlay is built with the ScrollView that holds the form.
        mapLayoutTransparent.setOnTouchListener(new MapScrollTouchListener(scrollView));
        // layer change button
        FloatingActionButton fabChangeLayer = findViewById(R.id.fabChangeLayer);
        // The button shows the icon of the other layer: the map icon while satellite is enabled,
        // the satellite icon otherwise.
        fabChangeLayer.setImageResource(PreferenceUtils.isSatelliteEnabled(this, 3) ? R.drawable.ic_fab_map : R.drawable.ic_fab_satellite);
        // The toggle listener gets the button as well as the activity.
        fabChangeLayer.setOnClickListener(new MapTypeToggleListener(this, fabChangeLayer));
        //Einbindung und Behandlung der email ID zum schicken des Reportes
        TextInputEditText emailTextField = (TextInputEditText) findViewById(R.id.emailTextField);
        emailTextField.addTextChangedListener(new EmailTextWatcher(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mapMoved", mapMoved);
    }

    @Override
    public final boolean isEmailValid() {
        // The address check passes only once the map has also been moved.
        return super.isEmailValid() && mapMoved;
    }

    @Override
    public final void submitReport() {
        TextInputEditText mail = findViewById(R.id.emailTextField);
        TextInputEditText comment = findViewById(R.id.commentTextField);

        // get map center
        CameraPosition cameraPosition;
        try {
            // The camera target is the map center; a RemoteException from the delegate is rethrown
            // as the unchecked RuntimeRemoteException.
            cameraPosition = map.delegate.getCameraPosition();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
        LatLng position = cameraPosition.target;

        // prepare mail properties
        String mailAdr = mail.getText() != null ? mail.getText().toString() : "";
        // As with the email, a null comment becomes an empty string.
        String commentText = comment.getText() != null ? comment.getText().toString() : "";
        // prepare message
        String message =  ReportComposer.format(this, "", position, "MISSING", mailAdr, commentText);
        // send report
        String isCategory = getString(R.string.reason_id_missing);
        String appId = PackageNames.getAppName(this);
        ReportTask reportTask = new ReportTask(this, appId, isCategory, message);
        // The task is given the app name, the category and the composed message.
        reportTask.execute();
    }
}
