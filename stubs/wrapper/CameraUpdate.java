// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a camera move as the camera
// update factory's delegate returns it; the map's delegate takes it.
package wrapper;

public final class CameraUpdate extends com.google.android.gms.maps.CameraUpdate {
    public CameraUpdate(com.google.android.gms.maps.CameraUpdate update) {
        super(update);
    }
}
