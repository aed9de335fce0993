/*
 * Toggles the fragment's map between the normal and hybrid map types. Each toggle also swaps the
 * layer button icon and stores the new choice under the fragment's preference key. The stored
 * preference, not the map's current type, decides which way the toggle goes.
 */
package app.poi.map;

import android.view.View;

import app.device.PreferenceUtils;

import com.google.android.gms.maps.GoogleMap;

import de.alratia.pharmacylocator.R;

public final class LayerToggleClickListener implements View.OnClickListener {
    public final BaseMapFragment fragment;

    public LayerToggleClickListener(BaseMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Clicks that come before onMapReady has supplied a map are ignored, and the stored
        // preference is left unchanged.
        if (fragment.googleMap != null) {
            if (PreferenceUtils.isSatelliteEnabled(fragment.getContext(), fragment.getPreferenceKey())) {
                fragment.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                fragment.layerButton.setImageResource(R.drawable.ic_fab_satellite);
                PreferenceUtils.setSatelliteEnabled(fragment.getContext(), fragment.getPreferenceKey(), false);
            } else {
                fragment.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                fragment.layerButton.setImageResource(R.drawable.ic_fab_map);
                PreferenceUtils.setSatelliteEnabled(fragment.getContext(), fragment.getPreferenceKey(), true);
            }
        }
    }
}
