// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the camera update factory's
// remote delegate; it makes the moves CameraUpdateFactory makes.
package app.mapdelegates;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import app.lifecycle.WrappedObject;

public final class CameraUpdateCreator {
    public WrappedObject newLatLng(LatLng latLng) throws RemoteException {
        return new WrappedObject(CameraUpdateFactory.newLatLng(latLng));
    }
}
