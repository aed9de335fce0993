// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the camera update factory's
// remote delegate; it makes the moves CameraUpdateFactory makes.
package mapsfactory;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.CameraUpdate;

public final class CameraUpdateFactoryDelegate {
    public CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        return new CameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }
}
