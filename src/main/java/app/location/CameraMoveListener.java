package app.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

public final class CameraMoveListener implements GoogleMap.OnCameraIdleListener {

    public final GoogleMap map;

    public CameraMoveListener(GoogleMap map) {
        this.map = map;
    }

    @Override
    public final void onCameraIdle() {
        // Only the next idle event counts: the search itself moves the camera again.
        map.setOnCameraIdleListener(null);
        CameraPosition pos;
        pos = map.getCameraPosition();
        final LatLng center = pos.target;
        // Each idle event makes the camera centre the search location, with an empty address since
        // none is looked up here.
        final Location helpLoc = new Location("map");
        helpLoc.setLatitude(center.latitude);
        helpLoc.setLongitude(center.longitude);
        final PlaceFix searchResult
                = new PlaceFix(helpLoc, new PlaceAddress());
        DataModel.getInstance().setSearchLocation(searchResult, true);
    }
}
