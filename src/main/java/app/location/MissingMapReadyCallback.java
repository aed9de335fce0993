package app.location;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.h61;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import app.config.DataModel;
import app.device.MapUtils;

public final class MissingMapReadyCallback implements e6.d_2 {
    public final ReportMissingActivity activity;
    public final Bundle savedState;

    public MissingMapReadyCallback(ReportMissingActivity reportMissingActivity, Bundle bundle) {
        this.activity = reportMissingActivity;
        this.savedState = bundle;
    }

    @Override
    public final void d(e6.a_2 map) {
        ReportMissingActivity reportMissingActivity = this.activity;
        // Stores the map on the activity before any other setup step.
        reportMissingActivity.map = map;
        MapUtils.applyMapStyle(map, reportMissingActivity);
        MapUtils.setMapType(map, 3, reportMissingActivity);
        // With a non-null saved state, the camera is not moved here.
        Bundle bundle = this.savedState;
        f6.b_2 mapDelegate = map.a;
        // Without saved state, center on the user's location or show the whole world.
        if (bundle == null) {
            // Zoom 15 on the user's position. Otherwise zoom 2 at latitude and longitude 0.
            if (DataModel.getInstance().hasUserLocation()) {
                LatLng latLng = DataModel.getInstance().getUserLocation().toLatLng();
                try {
                    f6.a_2 cameraUpdateFactory = h61.w;
                    m5.o_2.j(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                    s5.b_2 cameraUpdate = cameraUpdateFactory.B4(latLng, 15.0f);
                    m5.o_2.i(cameraUpdate);
                    // Both the camera factory call and the move can throw RemoteException, and
                    // either one is rethrown wrapped in g6.k_2.
                    try {
                        mapDelegate.k2(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new g6.k_2(e);
                    }
                } catch (RemoteException e) {
                    throw new g6.k_2(e);
                }
            } else {
                LatLng worldCenter = new LatLng(0.0d, 0.0d);
                try {
                    f6.a_2 cameraUpdateFactory = h61.w;
                    m5.o_2.j(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                    s5.b_2 cameraUpdate = cameraUpdateFactory.B4(worldCenter, 2.0f);
                    m5.o_2.i(cameraUpdate);
                    try {
                        mapDelegate.k2(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new g6.k_2(e);
                    }
                } catch (RemoteException e) {
                    throw new g6.k_2(e);
                }
            }
        }
        // Registered in every case, whether or not the camera was moved.
        ReportMissingListener reportMissingListener = new ReportMissingListener(reportMissingActivity);
        try {
            mapDelegate.Q1(new e6.q_2(reportMissingListener));
        } catch (RemoteException e) {
            throw new g6.k_2(e);
        }
    }
}
