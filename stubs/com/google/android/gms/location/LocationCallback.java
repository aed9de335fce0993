// Stand-in for Google Play services (location and its availability check), which need Google's app: see README.
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback (public API names): receives the fixes that the
 * stand-in fused client gets from android.location.LocationManager.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
