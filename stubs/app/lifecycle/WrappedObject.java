// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a camera move as the camera
// update factory's delegate returns it; the map's delegate takes it.
package app.lifecycle;

public final class WrappedObject extends com.google.android.gms.maps.CameraUpdate {
    public WrappedObject(com.google.android.gms.maps.CameraUpdate update) {
        super(update);
    }
}
