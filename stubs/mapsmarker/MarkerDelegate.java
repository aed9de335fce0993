// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a marker's remote delegate;
// each call goes to the map's marker.
package mapsmarker;

import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import wrapper.ObjectWrapper;

public final class MarkerDelegate {
    public final Marker marker;

    public MarkerDelegate(Marker marker) {
        this.marker = marker;
    }

    public LatLng getPosition() throws RemoteException {
        return marker.getPosition();
    }

    public String getTitle() throws RemoteException {
        return marker.getTitle();
    }

    public void setSnippet(String snippet) throws RemoteException {
        marker.setSnippet(snippet);
    }

    public void setIcon(BitmapDescriptor icon) throws RemoteException {
        marker.setIcon(icon);
    }

    public void remove() throws RemoteException {
        marker.remove();
    }

    /** The marker's tag is the wrapped object. */
    public void setTag(ObjectWrapper<?> tag) throws RemoteException {
        marker.setTag(tag.value);
    }
}
