/*
 * Sets up the map on the missing-place report screen once it is ready. It stores the map on the
 * activity and applies the style and map type. Only on a fresh start, with no saved state, does it
 * move the camera: to the user's location at zoom 15 when one is known, otherwise to 0,0 at zoom
 * 2. When saved state exists, the camera is not moved. In every case it then attaches a
 * ReportMissingListener for camera-move starts.
 */
package app.location;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import app.config.DataModel;
import app.device.MapUtils;

import java.util.Objects;

import mapdelegate.CameraUpdateFactoryDelegate;
import maps.MapWrapper;

public final class MissingMapReadyCallback implements OnMapReadyCallback {
    public final ReportMissingActivity activity;
    public final Bundle savedState;

    public MissingMapReadyCallback(ReportMissingActivity reportMissingActivity, Bundle bundle) {
        this.activity = reportMissingActivity;
        this.savedState = bundle;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        ReportMissingActivity reportMissingActivity = this.activity;
        // Stored on the activity before any other step, so the activity's other code can reach the
        // map.
        reportMissingActivity.map = map;
        MapUtils.applyMapStyle(map, reportMissingActivity);
        MapUtils.setMapType(map, 3, reportMissingActivity);
        Bundle bundle = this.savedState;
        MapWrapper.Delegate mapDelegate = map.delegate;
        // Without saved state, center on the user's location or show the whole world.
        if (bundle == null) {
            if (DataModel.getInstance().hasUserLocation()) {
                // hasUserLocation is checked first, so getUserLocation is only read when a
                // location exists.
                LatLng latLng = DataModel.getInstance().getUserLocation().toLatLng();
                try {
                    CameraUpdateFactoryDelegate cameraUpdateFactory = new CameraUpdateFactoryDelegate();
                    Objects.requireNonNull(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                    CameraUpdate cameraUpdate = cameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
                    Objects.requireNonNull(cameraUpdate);
                    // The inner catch covers moveCamera and the outer one covers newLatLngZoom;
                    // both rethrow unchecked.
                    try {
                        mapDelegate.moveCamera(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            } else {
                // 0,0 at zoom 2 shows most of the globe when no user location is known.
                LatLng worldCenter = new LatLng(0.0d, 0.0d);
                try {
                    CameraUpdateFactoryDelegate cameraUpdateFactory = new CameraUpdateFactoryDelegate();
                    Objects.requireNonNull(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                    CameraUpdate cameraUpdate = cameraUpdateFactory.newLatLngZoom(worldCenter, 2.0f);
                    Objects.requireNonNull(cameraUpdate);
                    try {
                        mapDelegate.moveCamera(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
        // The listener is set in both branches, after any initial camera move.
        ReportMissingListener reportMissingListener = new ReportMissingListener(reportMissingActivity);
        try {
            mapDelegate.setOnCameraMoveStartedListener(reportMissingListener);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
