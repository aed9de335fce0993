// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

/** The map's on-screen controls; the my-location button shows while the my-location layer is on. */
public final class UiSettings extends app.mapsettings.MapUiSettings {
    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
        this.delegate = new Delegate();
    }

    private final class Delegate implements mapdelegate.UiSettingsDelegate, app.mapdelegates.UiSettingsDelegate {
        @Override
        public void apply() {
            setMyLocationButtonEnabled(true);
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
            UiSettings.this.setMyLocationButtonEnabled(enabled);
        }

        @Override
        public void applyDefaults() {
            setMyLocationButtonEnabled(true);
        }
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
