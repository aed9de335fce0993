/*
 * Moves a map's camera to the location of the list fragment's clickedPoi once the map is ready. It
 * builds a camera update from the POI's LatLng and passes it to the map's delegate. A
 * RemoteException from either step is rethrown as the unchecked MapRuntimeException.
 */
package app.poi.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.checks.Checks;
import app.lifecycle.WrappedObject;
import app.mapdelegates.CameraUpdateCreator;
import app.mapexceptions.MapRuntimeException;
import app.maps.MapReadyCallback;
import app.maps.MapWrapper;

// Once the map has been initialized, the camera is moved to the clicked POI.

public final class CameraReadyCallback implements MapReadyCallback {
    public final PoiListFragment fragment;

    public CameraReadyCallback(PoiListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(MapWrapper map) {
        // clickedPoi must already be set on the fragment when the map becomes ready, because it is
        // read without a null check.
        LatLng latLng = fragment.clickedPoi.fix.toLatLng();
        WrappedObject cu;
        try {
            CameraUpdateCreator factory = new CameraUpdateCreator();
            Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
            WrappedObject update = factory.newLatLng(latLng);
            Checks.checkNotNull(update);
            cu = update;
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
        try {
            map.delegate.moveCamera(cu);
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
    }
}
