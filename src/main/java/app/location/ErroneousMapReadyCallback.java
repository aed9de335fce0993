package app.location;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.h61;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import t4.w0_2;

import app.device.MapUtils;
import app.poi.PlaceFix;

public final class ErroneousMapReadyCallback implements e6.d_2 {
    public final ReportErroneousActivity activity;

    public ErroneousMapReadyCallback(ReportErroneousActivity reportErroneousActivity) {
        this.activity = reportErroneousActivity;
    }

    @Override
    public final void d(e6.a_2 map) {
        f6.b_2 mapDelegate = map.a;
        int noValue = ReportErroneousActivity.NO_VALUE;
        ReportErroneousActivity reportErroneousActivity = this.activity;
        // Every RemoteException below is rethrown wrapped in g6.k_2, which aborts all the
        // remaining map setup steps.
        w0_2 uiSettings = map.a();
        try {
            ((f6.e_2) uiSettings.q).J1();
        } catch (RemoteException e) {
            throw new g6.k_2(e);
        }
        // The place fix must be set, or toLatLng fails on null. The camera centers on it at zoom
        // 15.
        PlaceFix placeFix = reportErroneousActivity.poi.placeFix;
        LatLng latLng = placeFix.toLatLng();
        s5.b_2 cameraUpdate;
        try {
            f6.a_2 cameraUpdateFactory = h61.w;
            m5.o_2.j(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
            s5.b_2 update = cameraUpdateFactory.B4(latLng, 15.0f);
            m5.o_2.i(update);
            cameraUpdate = update;
        } catch (RemoteException e) {
            throw new g6.k_2(e);
        }
        try {
            mapDelegate.k2(cameraUpdate);
        } catch (RemoteException e) {
            throw new g6.k_2(e);
        }
        // Marker, polylines and style are added only after the camera has moved, and before the
        // listener is registered.
        MapUtils.createMarker(map, 4, reportErroneousActivity.poi);
        MapUtils.addPolylines(map, reportErroneousActivity.poi);
        MapUtils.applyMapStyle(map, reportErroneousActivity);
        b8.i_2 listener = new b8.i_2();
        try {
            mapDelegate.V1(new e6.e_2(listener));
        } catch (RemoteException e) {
            throw new g6.k_2(e);
        }
    }
}
