package app.location;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import com.google.android.gms.maps.UiSettings;

import app.device.MapUtils;
import app.poi.PlaceFix;

import java.util.Objects;

public final class ErroneousMapReadyCallback implements OnMapReadyCallback {
    public final ReportErroneousActivity activity;

    public ErroneousMapReadyCallback(ReportErroneousActivity reportErroneousActivity) {
        this.activity = reportErroneousActivity;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        int noValue = ReportErroneousActivity.NO_VALUE;
        ReportErroneousActivity reportErroneousActivity = this.activity;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        // The place fix must be set, or toLatLng fails on null. The camera centers on it at zoom
        // 15.
        PlaceFix placeFix = reportErroneousActivity.poi.fix;
        LatLng latLng = placeFix.toLatLng();
        CameraUpdate cameraUpdate;
        {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f);
            Objects.requireNonNull(update);
            cameraUpdate = update;
        }
        map.moveCamera(cameraUpdate);
        // Marker, polylines and style are added only after the camera has moved, and before the
        // listener is registered.
        MapUtils.createMarker(map, 4, reportErroneousActivity.poi);
        MapUtils.addPolylines(map, reportErroneousActivity.poi);
        MapUtils.applyMapStyle(map, reportErroneousActivity);
        b8.i_2 listener = new b8.i_2();
        map.setOnMarkerClickListener(listener);
    }
}
