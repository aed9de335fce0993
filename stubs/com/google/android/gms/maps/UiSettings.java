// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

/** The map's on-screen controls; the my-location button shows while the my-location layer is on. */
public final class UiSettings {
    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
