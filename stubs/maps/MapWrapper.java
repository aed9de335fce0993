// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map class as the app's
// maps code names it, with the remote delegate it calls; GoogleMap extends it and MapView makes the map.
package maps;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import mapsmarker.MarkerDelegate;
import mapsmodel.MapStyleOptions;
import mapsmodel.PolylineOptions;

public abstract class MapWrapper {
    /** The map's calls as the remote interface declares them; each goes to this map. */
    public final Delegate delegate = new Delegate();

    /** The my-location button listener as the app's ContextHolder implements it. */
    public interface ContextAware extends GoogleMap.OnMyLocationButtonClickListener {
    }

    public abstract void setLocationSource(LocationSource source);

    public abstract void setMapType(int type);

    public final class Delegate {
        private GoogleMap map() {
            return (GoogleMap) MapWrapper.this;
        }

        public void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener listener) throws RemoteException {
            map().setOnMyLocationButtonClickListener(listener);
        }

        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) throws RemoteException {
            map().setOnInfoWindowClickListener(listener);
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) throws RemoteException {
            map().setOnMarkerClickListener(listener);
        }

        public void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) throws RemoteException {
            map().setOnCameraMoveStartedListener(listener);
        }

        public void moveCamera(CameraUpdate update) throws RemoteException {
            map().moveCamera(update);
        }

        public void animateCamera(CameraUpdate update) throws RemoteException {
            map().animateCamera(update);
        }

        public void clear() throws RemoteException {
            map().clear();
        }

        public CameraPosition getCameraPosition() throws RemoteException {
            return map().getCameraPosition();
        }

        public int getMapType() throws RemoteException {
            return map().getMapType();
        }

        public void setMyLocationEnabled(boolean enabled) throws RemoteException {
            map().setMyLocationEnabled(enabled);
        }

        public boolean setMapStyle(MapStyleOptions style) throws RemoteException {
            return map().setMapStyle(new com.google.android.gms.maps.model.MapStyleOptions(style.json));
        }

        public MarkerDelegate addMarker(mapsmodel.MarkerOptions options) throws RemoteException {
            MarkerOptions marker = new MarkerOptions().position(options.position).title(options.title).snippet(options.snippet)
                    .icon(options.icon).anchor(options.anchorU, options.anchorV);
            return new MarkerDelegate(map().addMarker(marker));
        }

        public com.google.android.gms.maps.model.Polyline addPolyline(PolylineOptions options) throws RemoteException {
            com.google.android.gms.maps.model.PolylineOptions line = new com.google.android.gms.maps.model.PolylineOptions().color(options.color);
            line.getPoints().addAll(options.points);
            return map().addPolyline(line);
        }
    }
}
