// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a camera-idle listener that is
// handed the map (MapView.addCameraMoveListener).
package mapapi;

public interface CameraIdleCallback {
    void onCameraIdle(MapWrapper map);
}
