/*
 * When the map camera stops moving, turns the camera's center into the search location. It reads
 * the position through the map's delegate and copies latitude and longitude into a Location. The
 * Location is wrapped in a PlaceFix with an empty PlaceAddress and handed to DataModel as the new
 * search location.
 */
package app.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import mapapi.CameraIdleCallback;
import mapapi.MapWrapper;
import mapmodel.MapRuntimeException;

public final class CameraMoveListener implements CameraIdleCallback {

    @Override
    public final void onCameraIdle(final MapWrapper map) {
        CameraPosition pos;
        try {
            // onCameraIdle declares no checked exceptions, so the RemoteException this call can
            // throw has to be rethrown unchecked.
            pos = map.delegate.getCameraPosition();
        } catch (final RemoteException e) {
            // propagate as MapRuntimeException
            throw new MapRuntimeException(e);
        }
        final LatLng center = pos.target;
        // Only latitude and longitude are set on this fix; "map" is just its provider name.
        final Location helpLoc = new Location("map");
        helpLoc.setLatitude(center.latitude);
        helpLoc.setLongitude(center.longitude);
        final PlaceFix searchResult
                = new PlaceFix(helpLoc, new PlaceAddress());
        DataModel.getInstance().setSearchLocation(searchResult, true);
    }
}
