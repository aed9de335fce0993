// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, projection) -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, projection) -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /** Fits the bounds into the view less padding px on each side; the view must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, projection) -> {
            if (projection.width == 0 || projection.height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occurred for the map view.");
            }
            double east = bounds.northeast.longitude < bounds.southwest.longitude ? bounds.northeast.longitude + 360.0 : bounds.northeast.longitude;
            double dx = (east - bounds.southwest.longitude) / 360.0;
            double dy = Math.abs(Projection.y(bounds.northeast.latitude) - Projection.y(bounds.southwest.latitude));
            double tile = 256.0 * projection.density;
            double fit = Math.min(Math.max(1, projection.width - 2 * padding) / (dx * tile), Math.max(1, projection.height - 2 * padding) / (dy * tile));
            float zoom = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.log(fit) / Math.log(2)));
            double cy = (Projection.y(bounds.northeast.latitude) + Projection.y(bounds.southwest.latitude)) / 2.0;
            return CameraPosition.fromLatLngZoom(new LatLng(Projection.lat(cy), bounds.getCenter().longitude), zoom);
        });
    }
}
