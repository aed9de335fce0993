// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the receiver the map hands a
// location source; updateLocation on its delegate moves the my-location layer.
package maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.LocationSource;

public final class GmsLocationReceiver implements LocationReceiver.Callback {
    public final Delegate delegate;

    public GmsLocationReceiver(LocationSource.OnLocationChangedListener listener) {
        delegate = new Delegate(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        delegate.listener.onLocationChanged(location);
    }

    public static final class Delegate {
        final LocationSource.OnLocationChangedListener listener;

        Delegate(LocationSource.OnLocationChangedListener listener) {
            this.listener = listener;
        }

        public void updateLocation(Location location) throws RemoteException {
            listener.onLocationChanged(location);
        }
    }
}
