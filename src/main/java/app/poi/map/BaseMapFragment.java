/*
 * Hosts a map view inside an inflated layout and forwards each fragment lifecycle callback to the
 * LifecycleHelper read from mapView.p. When that helper already has a delegate, the call goes
 * straight to it; otherwise pending steps are cancelled or a step is queued through run.
 * onCreateView creates the map, requests it asynchronously and wires the reset and layer buttons.
 * When the map arrives, onMapReady stores it in googleMap and calls the subclass's setupMap. Apart
 * from onLowMemory, the lifecycle overrides dereference mapView without a null check, so they
 * depend on onCreateView having run first.
 */
package app.poi.map;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.car.app.CarAppUtils;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.config.DataModel;
import app.device.PackageNames;
import app.device.MapUtils;
import app.device.PreferenceUtils;
import app.lifecycle.CreateStep;
import app.lifecycle.LifecycleDelegate;
import app.lifecycle.LifecycleHelper;
import app.lifecycle.ResumeStep;
import app.lifecycle.StartStep;
import app.maps.MapReadyCallback;
import app.maps.MapWrapper;
import app.poi.LocationSource;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.pharmacylocator.R;

public abstract class BaseMapFragment extends Fragment implements MapReadyCallback {
    public MapView mapView = null;
    public MapWrapper googleMap = null;
    public FloatingActionButton layerButton = null;
    public FloatingActionButton resetButton = null;

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Only this callback tolerates a missing map view; the other lifecycle forwards assume one
        // exists.
        if (mapView != null) {
            LifecycleDelegate delegate = mapView.p.delegate;
            if (delegate != null) {
                delegate.onLowMemory();
            }
        }
    }

    @Override
    public void onPause()
    {
        LifecycleHelper helper = mapView.p;
        LifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.onPause();
        } else {
            // With no delegate yet there is nothing to pause, so the helper drops its pending
            // steps instead.
            helper.cancelPendingSteps(5);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LifecycleHelper helper = mapView.p;
        // Start and resume are routed through run with no saved state, unlike creation, which
        // passes savedInstanceState.
        helper.run(null, new ResumeStep(helper));
        FloatingActionButton fab = requireView().findViewById(R.id.fabResetMap);
        // The reset button icon reflects the current location source, with one icon for the user's
        // location and another for every other source.
        fab.setImageResource(DataModel.getInstance().state.source == LocationSource.eUserLocation ? R.drawable.ic_fab_reset_map_ul : R.drawable.ic_fab_reset_map_sl);
    }

    @Override
    public final void onDestroy()
    {
        LifecycleHelper helper = mapView.p;
        LifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.onDestroy();
        } else {
            helper.cancelPendingSteps(1);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        LifecycleHelper helper = mapView.p;
        LifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.onSaveInstanceState(outState);
        } else {
            // Without a delegate, any state the helper kept from an earlier save is copied forward
            // so it is not lost across recreation.
            Bundle savedState = helper.savedState;
            if (savedState != null) {
                outState.putAll(savedState);
            }
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_poi_base_map, container, false);
        mapView = v.findViewById(R.id.mapView);
        LifecycleHelper helper = mapView.p;
        // Creating the map may touch the disk, so the thread policy is relaxed meanwhile
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            helper.run(savedInstanceState, new CreateStep(helper, savedInstanceState));
            // If creation produced no delegate, a fallback is shown in the map view in place of
            // the map.
            if (helper.delegate == null) {
                LifecycleHelper.showFallback(mapView);
            }
        } finally {
            // The finally block restores the caller's original policy even when map creation
            // throws.
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // onMapReady is called later, so googleMap stays null until then; listeners must check for
        // that.
        mapView.getMapAsync(this);

        layerButton = v.findViewById(R.id.fabChangeLayer);
        resetButton = v.findViewById(R.id.fabResetMap);
        resetButton.setOnClickListener(new ResetMapClickListener(this));
        // The icon shows the layer a tap will switch to: with satellite enabled it shows the plain
        // map icon, otherwise the satellite icon.
        layerButton.setImageResource(PreferenceUtils.isSatelliteEnabled(getContext(), getPreferenceKey()) ? R.drawable.ic_fab_map : R.drawable.ic_fab_satellite);
        layerButton.setOnClickListener(new LayerToggleClickListener(this));
        // On a watch, the reset button moves to the bottom centre with an 8dp bottom margin and
        // the layer toggle is hidden.
        if(PackageNames.isWatch(requireContext())) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)resetButton.getLayoutParams();
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
            lp.setMargins(0, 0, 0, (int)CarAppUtils.dpToPx(requireContext(), 8.0F));
            lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
            layerButton.setVisibility(View.GONE);
        }

        MapUtils.adjustMapControls(mapView);
        return v;
    }

    @Override
    public final void onMapReady(MapWrapper map) {
        googleMap = map;
        setupMap();
    }

    /**
     * The returned key selects which stored satellite setting this screen reads and writes, so
     * each subclass keeps its own layer choice.
     */
    public abstract int getPreferenceKey();
    public abstract void setupMap();

    public void resetCamera() // Does nothing unless overridden
    {
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        LifecycleHelper helper = mapView.p;
        helper.run(null, new StartStep(helper));
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        LifecycleHelper helper = mapView.p;
        LifecycleDelegate delegate = helper.delegate;
        if (delegate != null) {
            delegate.onStop();
        } else {
            helper.cancelPendingSteps(4);
        }
    }
}
