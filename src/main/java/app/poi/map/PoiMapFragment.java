/*
 * Map screen for a single POI, read from the "poi" argument bundle in onViewCreated. Once the map
 * is ready, setupMap applies controls, the location source, UI defaults, the stored map type, the
 * style, a marker and polylines. If a user location is known, it then zooms to fit the user and
 * the POI. resetCamera repeats that zoom when the reset button is tapped.
 */
package app.poi.map;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.car.app.CarAppUtils;

import app.config.DataModel;
import app.device.MapUtils;
import app.mapdelegates.UiSettingsDelegate;
import app.mapexceptions.MapRuntimeException;
import app.mapsettings.MapUiSettings;
import app.poi.Place2;

import java.util.ArrayList;

public class PoiMapFragment extends BaseMapFragment {
    /**
     * setupMap and showPoi pass this to MapUtils; it remains null until onViewCreated reads the
     * arguments.
     */
    public Place2 poi = null;

    @Override
    public final void setupMap()
    {
        MapUtils.adjustMapControls(mapView);
        googleMap.setLocationSource(DataModel.getInstance());
        MapUtils.updateMyLocation(googleMap);
        MapUiSettings uiSettings = googleMap.getUiSettings();
        try {
            ((UiSettingsDelegate) uiSettings.delegate).applyDefaults();
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
        MapUtils.setMapType(googleMap, getPreferenceKey(), getContext());
        MapUtils.applyMapStyle(googleMap, getContext());
        MapUtils.createMarker(googleMap, getPreferenceKey(), poi);
        MapUtils.addPolylines(googleMap, poi);

        if(DataModel.getInstance().hasUserLocation()) {
            // The initial zoom and the reset zoom differ only in the first argument passed to
            // showPoi.
            showPoi(1);
        }
    }

    @Override
    public final void resetCamera()
    {
        // Reset does nothing before the map is ready or while no user location is known.
        if (googleMap != null && DataModel.getInstance().hasUserLocation()) {
            showPoi(2);
        }
    }

    public final void showPoi(int animStep)
    {
        ArrayList<Place2> list = new ArrayList<>();
        list.add(poi);
        // The POI is wrapped in a one-item list and framed with the user's location, using 50dp of
        // padding converted to pixels.
        MapUtils.zoomToCircle(animStep, googleMap, mapView, DataModel.getInstance().getUserLocation(), list, (int)CarAppUtils.dpToPx(requireContext(), 50.0F));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        poi = Place2.fromBundle(requireArguments().getBundle("poi"));
    }

    @Override
    public final int getPreferenceKey() {
        // This key selects the stored satellite setting used by this screen for the layer button,
        // the map type and the marker.
        return 2;
    }
}
