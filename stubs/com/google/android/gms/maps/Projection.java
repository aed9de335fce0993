// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator between the map view's pixels and LatLng for one camera position (256 dp wide world at zoom 0). */
public final class Projection {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    final CameraPosition camera;
    final int width;
    final int height;
    final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double worldPx() {
        return 256.0 * density * Math.pow(2, camera.zoom);
    }

    /**
     * Only the target and zoom enter this projection. Unlike the SDK, tilt and bearing are never
     * applied, because this stub's camera keeps neither.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - x(camera.target.longitude);
        dx = dx > 0.5 ? dx - 1 : dx < -0.5 ? dx + 1 : dx;
        double dy = y(location.latitude) - y(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldPx()), (int) Math.round(height / 2.0 + dy * worldPx()));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = x(camera.target.longitude) + (point.x - width / 2.0) / worldPx();
        double py = y(camera.target.latitude) + (point.y - height / 2.0) / worldPx();
        return new LatLng(lat(Math.max(0, Math.min(1, py))), px * 360.0 - 180.0);
    }
}
