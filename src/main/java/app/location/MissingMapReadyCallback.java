package app.location;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import app.config.DataModel;
import app.device.MapUtils;

import java.util.Objects;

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
        // Stores the map on the activity before any other setup step.
        reportMissingActivity.map = map;
        MapUtils.applyMapStyle(map, reportMissingActivity);
        MapUtils.setMapType(map, 3, reportMissingActivity);
        // With a non-null saved state, the camera is not moved here.
        Bundle bundle = this.savedState;
        // Without saved state, center on the user's location or show the whole world.
        if (bundle == null) {
            // Zoom 15 on the user's position. Otherwise zoom 2 at latitude and longitude 0.
            if (DataModel.getInstance().hasUserLocation()) {
                LatLng latLng = DataModel.getInstance().getUserLocation().toLatLng();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
                Objects.requireNonNull(cameraUpdate);
                map.moveCamera(cameraUpdate);
            } else {
                LatLng worldCenter = new LatLng(0.0d, 0.0d);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(worldCenter, 2.0f);
                Objects.requireNonNull(cameraUpdate);
                map.moveCamera(cameraUpdate);
            }
        }
        // Registered in every case, whether or not the camera was moved.
        ReportMissingListener reportMissingListener = new ReportMissingListener(reportMissingActivity);
        map.setOnCameraMoveStartedListener(reportMissingListener);
    }
}
