// Stand-in for Google Play services (location and its availability check), which need Google's app: see README.
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsResponse: the success result of
 * SettingsClient.checkLocationSettings (the device's location settings satisfy the request).
 */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
