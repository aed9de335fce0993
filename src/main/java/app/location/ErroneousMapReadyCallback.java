/*
 * Sets up the map for an existing place being reported once the map is ready. It hides the
 * my-location button, moves the camera to the place's fix, draws the place's marker and polylines,
 * applies the map style and installs a marker click listener. Each RemoteException raised by the
 * map delegates is rethrown as the unchecked RuntimeRemoteException, so a failure propagates out
 * of onMapReady.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import com.google.android.gms.maps.UiSettings;

import java.util.Objects;

import mapdelegate.CameraUpdateFactoryDelegate;
import mapdelegate.UiSettingsDelegate;
import maps.MapWrapper;

import app.device.MapUtils;
import app.poi.PlaceFix;

public final class ErroneousMapReadyCallback implements OnMapReadyCallback {
    public final ReportErroneousActivity activity;

    public ErroneousMapReadyCallback(ReportErroneousActivity reportErroneousActivity) {
        this.activity = reportErroneousActivity;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // The raw delegate is used for the camera move and the click listener, while the other
        // steps go through the GoogleMap and its UiSettings.
        MapWrapper.Delegate mapDelegate = map.delegate;
        int noValue = ReportErroneousActivity.NO_VALUE;
        ReportErroneousActivity reportErroneousActivity = this.activity;
        UiSettings uiSettings = map.getUiSettings();
        try {
            ((UiSettingsDelegate) uiSettings.delegate).setMyLocationButtonEnabled(false);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // The activity's poi and its fix must already be set when the map becomes ready; a null
        // there throws at this point.
        PlaceFix placeFix = reportErroneousActivity.poi.fix;
        LatLng latLng = placeFix.toLatLng();
        CameraUpdate cameraUpdate;
        try {
            CameraUpdateFactoryDelegate cameraUpdateFactory = new CameraUpdateFactoryDelegate();
            Objects.requireNonNull(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
            // Zoom 15 frames the place closely; MissingMapReadyCallback uses the same zoom for the
            // user's location.
            CameraUpdate update = cameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
            Objects.requireNonNull(update);
            cameraUpdate = update;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            mapDelegate.moveCamera(cameraUpdate);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Drawing happens after the camera move, so the map already shows the place's area when
        // the marker and lines are added.
        MapUtils.createMarker(map, 4, reportErroneousActivity.poi);
        MapUtils.addPolylines(map, reportErroneousActivity.poi);
        MapUtils.applyMapStyle(map, reportErroneousActivity);
        // Installed last, after the marker exists.
        ReportMarkerClickListener listener = new ReportMarkerClickListener();
        try {
            mapDelegate.setOnMarkerClickListener(listener);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
