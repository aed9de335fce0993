package app.poi.map;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Objects;

// Once the map has been initialized, the camera is moved to the clicked POI.

public final class CameraReadyCallback implements OnMapReadyCallback {
    public final PoiListFragment fragment;

    public CameraReadyCallback(PoiListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // clickedPoi must already be set when the map becomes ready.
        LatLng latLng = fragment.clickedPoi.fix.toLatLng();
        CameraUpdate cu;
        {
            CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
            Objects.requireNonNull(update);
            cu = update;
        }
        map.moveCamera(cu);
    }
}
