// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the camera update factory's
// remote delegate; it makes the moves CameraUpdateFactory makes.
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import remote.RemoteObjectWrapper;

public final class CameraUpdateFactoryDelegate {
    public RemoteObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        return new RemoteObjectWrapper(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }
}
