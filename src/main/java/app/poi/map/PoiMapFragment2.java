/*
 * Mirrors the DataModel's places as markers on a map and moves the camera to suit what is known.
 * setupMap wires the map's click listeners, location source and UI settings, then calls updateMap,
 * which onResume and each data change call as well. updateMap chooses among three cases by whether
 * POIs, only a user location, or neither are available, recording the case in locationStatus.state
 * (4, 3 or 2). The camera moves only when the case changes, so later updates leave the user's
 * panning alone. The markers list must match the markers on the map, since updates are matched
 * against it.
 */
package app.poi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.car.app.CarAppUtils;
import androidx.car.app.CarAdHelper;

import app.config.DataModel;
import app.config.DataModelListener;
import app.device.ContextHolder;
import app.device.MapUtils;
import app.device.PackageNames;
import app.icon.IconManager;
import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceKey;
import app.poi.PlaceKeyState;
import app.poi.ServerState;

import checks.Checks;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.pharmacylocator.R;

import mapdelegate.CameraUpdateFactoryDelegate;
import mapdelegate.UiSettingsDelegate;
import mapmodel.MapMarker;
import mapmodel.MapRuntimeException;
import com.google.android.gms.maps.model.BitmapDescriptor;
import maps.CameraMoveStartedCallback;
import maps.MapWrapper;
import maps.MyLocationButtonCallback;
import maps.WatchMapCallback;
import mapstyle.ApplyMapStyleCallback;
import mapui.MapUiSettings;
import remote.RemoteObjectWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PoiMapFragment2
        extends BaseMapFragment
        implements
        DataModelListener
{
    /**
     * One value serves as the preference key, the initial state, the map type mode and the marker
     * mode.
     */
    private static final int             DEFAULT_MODE   = 1;

    /**
     * Every marker this fragment placed; it is cleared together with the map and pruned as places
     * disappear.
     */
    public final         ArrayList<MapMarker> markers     = new ArrayList<>();
    public               PlaceKeyState     locationStatus = new PlaceKeyState(null, DEFAULT_MODE);

    @Override
    public int getPreferenceKey()
    {
        return DEFAULT_MODE;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setupMap()
    {
        // Each RemoteException from the map delegate below is rethrown as the unchecked
        // MapRuntimeException, so this method declares no checked exceptions.
        MapWrapper map = this.googleMap;
        Context context = this.getContext();
        boolean watch = PackageNames.isWatch(context);
        Map<MapWrapper, Integer> mapTypes = MapUtils.mapStyles;
        // On a watch only an info window listener is set; other devices also get a my-location
        // button listener.
        if (watch)
        {
            ApplyMapStyleCallback cic = new ApplyMapStyleCallback(context);
            try
            {
                map.delegate.setOnInfoWindowClickListener(new WatchMapCallback(cic));
            }
            catch (RemoteException e)
            {
                throw new MapRuntimeException(e);
            }
        }
        else
        {
            ContextHolder ch = new ContextHolder(context);
            try
            {
                map.delegate.setOnMyLocationButtonClickListener(new MyLocationButtonCallback(ch));
            }
            catch (RemoteException e)
            {
                throw new MapRuntimeException(e);
            }

            ApplyMapStyleCallback msc = new ApplyMapStyleCallback(context);
            try
            {
                map.delegate.setOnInfoWindowClickListener(new CameraMoveStartedCallback(msc));
            }
            catch (RemoteException e)
            {
                throw new MapRuntimeException(e);
            }
        }

        DataModel dm = DataModel.getInstance();
        // DataModel supplies the location that the map's my-location layer displays.
        googleMap.setLocationSource(dm);

        MapUiSettings ui = this.googleMap.getUiSettings();
        try
        {
            ((UiSettingsDelegate) ui.delegate).apply();
        }
        catch (RemoteException e)
        {
            throw new MapRuntimeException(e);
        }

        // Draws the current data at once instead of waiting for the next data change.
        updateMap();
    }

    @Override
    public void resetCamera()
    {
        // State 1 matches none of the three cases, so the next updateMap redoes the camera move of
        // whichever case applies.
        this.locationStatus.state = DEFAULT_MODE;
        this.updateMap();
    }

    public void updateMap()
    {
        // The map may not be ready yet, for example when onResume runs first; then nothing happens
        // until setupMap calls updateMap.
        if (this.googleMap != null)
        {
            // The reset button's icon shows the active source, the user location or a searched
            // location.
            MapUtils.updateMyLocation(this.googleMap);
            ((FloatingActionButton) this.requireView().findViewById(R.id.fabResetMap))
                    .setImageResource(DataModel.getInstance()
                                  .currentKey.source == LocationSource.eUserLocation
                                  ? R.drawable.ic_fab_reset_map_ul
                                  : R.drawable.ic_fab_reset_map_sl);

            MapUtils.setMapType(this.googleMap, DEFAULT_MODE, this.getContext());
            MapUtils.applyMapStyle(this.googleMap, this.getContext());

            MapWrapper         map           = this.googleMap;
            // A new current key gets a fresh state, so the camera refits for the new place set.
            if ((this.locationStatus.key == null) || (!this.locationStatus.key.equals(DataModel.getInstance()
                                                                                               .currentKey)))
                this.locationStatus = new PlaceKeyState(new PlaceKey(DataModel.getInstance()
                                                                             .currentKey), DEFAULT_MODE);

            if (DataModel.getInstance()
                         .hasPois() == true)
            {
                // Fits the user location and the first five places with 25dp padding: 3 places use
                // subList(0, 3), 12 places use only the first 5.
                if (this.locationStatus.state != 4)
                    MapUtils.zoomToCircle(2,
                                          map,
                                          this.requireView(),
                                          DataModel.getInstance().getUserLocation(),
                            DataModel.getInstance().getPois().subList(0,Math.min(DataModel.getInstance().getPois().size(), 5)),
                                          (int) CarAppUtils.dpToPx(this.requireContext(), 25.0F));

                // Update the markers of POIs still listed, remove all others
                HashSet<Place2> availablePois = new HashSet<>(DataModel.getInstance()
                                                                          .getPois());
                // The explicit iterator allows removing a stale marker from the list while walking
                // it.
                Iterator<MapMarker> markerIterator = this.markers.iterator();
                while (markerIterator.hasNext())
                {
                    MapMarker marker = markerIterator.next();
                    boolean poiFound = false;
                    try
                    {
                        // A marker matches a place by equal position and equal non-null title; the
                        // first match wins.
                        for (Place2 poi : availablePois)
                            if ((marker.delegate.getPosition()
                                    .equals(poi.fix.toLatLng())) && ((marker.delegate.getTitle() != null) &&
                                                                      (marker.delegate.getTitle()
                                                                             .equals(poi.name))))
                            {
                                BitmapDescriptor bitmapDescriptor = IconManager.getInstance()
                                                                         .getIcon(poi)
                                                                         .getDescriptor();
                                if (bitmapDescriptor == null)
                                    marker.delegate.setIcon(null);
                                else
                                    marker.delegate.setIcon(bitmapDescriptor);
                                // Detail lines are joined with newlines to form the marker's
                                // snippet text.
                                String joinedSnippet = CarAdHelper.joinNonEmpty("\n",
                                                              poi.getDetailLines(1))
                                                           .toString();
                                marker.delegate.setSnippet(joinedSnippet);

                                // Removing the matched place leaves only places without markers in
                                // the set and stops it matching a second marker; the loop breaks
                                // right away, so the set's iterator is not advanced after the
                                // change.
                                availablePois.remove(poi); // nothing more to do with this POI
                                poiFound = true;
                                break;
                            }
                        // A marker whose place is no longer listed is removed from the map and
                        // from the list, keeping both in step.
                        if (!poiFound)
                        {
                            marker.delegate.remove();
                            markerIterator.remove();
                        }
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                }
                // Create markers for the POIs that have none yet
                for (Place2 poi : availablePois)
                {
                    MapMarker marker = MapUtils.createMarker(this.googleMap, DEFAULT_MODE, poi);
                    if (marker != null)
                        this.markers.add(marker);
                }
                this.locationStatus.state = 4;
            }
            else if (DataModel.getInstance()
                              .hasUserLocation() == true)
            {
                // Move the camera to the user location once and drop all markers
                if (this.locationStatus.state != 3)
                {
                    LatLng position = DataModel.getInstance()
                                               .getUserLocation()
                                               .toLatLng();
                    RemoteObjectWrapper update;
                    try
                    {
                        CameraUpdateFactoryDelegate factory = new CameraUpdateFactoryDelegate();
                        Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                        RemoteObjectWrapper result = factory.newLatLngZoom(position, 15.0F);
                        Checks.requireNonNull(result);
                        update = result;
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    try
                    {
                        this.googleMap.delegate.moveCamera(update);
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    try
                    {
                        // Clearing the map removes all markers, so the list is emptied right after
                        // to stay in sync.
                        this.googleMap.delegate.clear();
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    this.markers.clear();
                }
                this.locationStatus.state = 3;
            }
            else
            {
                // No location & no POIs
                if (this.locationStatus.state != 2)
                {
                    LatLng position = new LatLng(0.0f, 0.0f);
                    RemoteObjectWrapper update;
                    try
                    {
                        CameraUpdateFactoryDelegate factory = new CameraUpdateFactoryDelegate();
                        Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                        RemoteObjectWrapper result = factory.newLatLngZoom(position, 2.0F);
                        Checks.requireNonNull(result);
                        update = result;
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    try
                    {
                        this.googleMap.delegate.moveCamera(update);
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    try
                    {
                        this.googleMap.delegate.clear();
                    }
                    catch (RemoteException e)
                    {
                        throw new MapRuntimeException(e);
                    }
                    this.markers.clear();
                }
                this.locationStatus.state = 2;
            }
        }
    }

    // Save/Restore

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the state saved under "locationUpdateStatus" in onSaveInstanceState, so a
        // recreated fragment skips the camera move it already made.
        if (savedInstanceState != null)
            this.locationStatus = PlaceKeyState.fromBundle(savedInstanceState.getBundle("locationUpdateStatus"));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // While paused the fragment gets no DataModel events; onResume re-registers and calls
        // updateMap to catch up.
        DataModel.getInstance()
                 .listeners.remove(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DataModel.getInstance()
                 .listeners.add(this);
        
        this.updateMap();
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);

        out.putBundle("locationUpdateStatus", PlaceKeyState.toBundle(this.locationStatus));
    }

    // DataModelListener
    @Override
    public void onDataChanged(ChangeDetail change)
    {
        // Every change detail leads to a full marker reconciliation.
        this.updateMap();
    }

    @Override
    public void onStateChanged(ServerState newState) { }

    @Override
    public void onSourceChanged(LocationSource source) { }

    // Never rotate the map
    @Override
    public void onOrientationChanged(float absOrientationDeg) { }
}
