/*
 * Lists the places held by the shared DataModel and keeps the list in step with that model while
 * the fragment is resumed. The fragment registers as a DataModel listener in onResume and
 * unregisters in onPause; data changes arrive through onDataChanged and end in updateList.
 * updateList uses locationStatus, a key plus a state number, to decide when the adapter must be
 * replaced. State 4 means POIs are listed, 3 means a location but no POIs, and 2 means neither; a
 * key that differs from DataModel.currentKey resets the state to 1. Taps open details or hand the
 * place to the map fragment, and long presses open a context menu of place actions.
 */
package app.poi.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarAppUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.DataModel;
import app.config.DataModelListener;
import app.device.LocationPermissions;
import app.device.PackageNames;
import app.device.PlaceViewHelper;
import app.icon.IconManager;
import app.poi.ChangeDetail;
import app.poi.LoadStatus;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceKey;
import app.poi.PlaceKeyState;
import app.poi.ServerState;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import androidx.core.app.ActivityCompat;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;
import de.alratia.osmlocator.base.views.CompassView;
import de.alratia.pharmacylocator.R;

import refresh.LogSender;

import java.util.ArrayList;

import settings.Settings;

public class PoiListFragment extends ListFragment
        implements DataModelListener
{
    /**
     * Initial state passed to PlaceKeyState; the same value 1 is written directly wherever
     * locationStatus is reset.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * A null key never equals DataModel.currentKey, so the first updateList replaces this with a
     * state for the current key.
     */
    public PlaceKeyState locationStatus = new PlaceKeyState(null, 1);

    /**
     * Set in onCreateContextMenu and read in onContextItemSelected, so both calls always refer to
     * the same pressed row.
     */
    public Place2             contextPoi;
    /**
     * Kept in a field because the map handoff in onListItemClick passes only this fragment to
     * CameraReadyCallback.
     */
    public Place2             clickedPoi;
    public SwipeRefreshLayout swipeRefresh;
    public View               emptyView;
    public TextView           emptyText;

    @Override
    public void onOrientationChanged(float absOrientationDeg)
    {
        // Find and update all the compasses.
        ViewGroup        list = getListView();
        // Only rows currently on screen are children of the list, so only their compasses are
        // touched; recycled rows get their state when rebound.
        final int        N    = list.getChildCount();
        for (int         i    = 0; i < N; ++i)
        {
            View childView = list.getChildAt(i);
            CompassView compassView = childView.findViewById(R.id.listItemCompassView);
            if (compassView != null)
            {
                // The 0.1 degree threshold skips redraws for sensor jitter: a compass at 90.0
                // receiving 90.05 differs by 0.05 and is left alone.
                if (Math.abs(compassView.rotation - absOrientationDeg) > 0.1f)
                {
                    compassView.rotation = absOrientationDeg;
                    compassView.invalidate();
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id)
    {
        // The item comes from the ListView rather than the adapter because the watch header shifts
        // positions, and the ListView's getItemAtPosition counts that header.
        ListView list = requireView().findViewById(android.R.id.list);
        clickedPoi = (Place2) list.getItemAtPosition(pos);
        if (clickedPoi != null)
            if ((!CarAppUtils.isLandscape(requireContext()) || PackageNames.isWatch(requireContext())) || PackageNames.isKnowledgeApp(requireContext()))
                CarAppUtils.openDetails(getActivity(), clickedPoi);
            else
            {
                // Hand the selection over to the map fragment if it exists
                for (Fragment f : requireActivity().getSupportFragmentManager().getFragments())
                    if (f instanceof PoiMapFragment2)
                    {
                        PoiMapFragment2 mf = (PoiMapFragment2) f;
                        // Every PoiMapFragment2 in the fragment manager gets its own callback once
                        // its map is ready.
                        mf.mapView.getMapAsync(new CameraReadyCallback(this));
                    }
            }
    }

    // Creation

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Gives the list an adapter before updateList runs in onResume, which reads and casts
        // getListAdapter.
        PoiAdapter adapter = new PoiAdapter(getContext());
        setListAdapter(adapter);

        // swipeRefresh is assigned in onCreateView, which the fragment lifecycle runs before this
        // method.
        swipeRefresh.setOnRefreshListener(new LogSender(this));
        // Reads the theme's primary colour, falling back to black if the attribute is missing; the
        // TypedArray is recycled right after the single read.
        TypedArray a = requireContext().obtainStyledAttributes(new int[] { android.R.attr.colorPrimary });
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        int[] colors = { color };
        swipeRefresh.setColorSchemeColors(colors);


        if (! PackageNames.isWatch(requireContext()))
        {
            // Watches get no context menu, so long presses there do nothing.
            registerForContextMenu(getListView());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 7776 is the request code used when starting ReportErroneousActivity in
        // onContextItemSelected, so only a successful report shows the snackbar.
        if (requestCode == 7776 && resultCode == Activity.RESULT_OK)
            Snackbar.make(requireActivity().findViewById(R.id.mainCoordLayout), R.string.report_successful, Snackbar.LENGTH_LONG)
                    .show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // A null contextPoi, or a menu id not handled below, returns false so other handlers may
        // still take the item.
        if (contextPoi != null)
        {
            if (item.getItemId() == R.id.contextShowDetails)
            {
                CarAppUtils.openDetails(getActivity(), contextPoi);
                return true;
            }
            else
            {
                if (item.getItemId() == R.id.contextReportErroneous)
                {
                    Intent intent = new Intent(getContext(), ReportErroneousActivity.class);
                    Bundle b      = Place2.toBundle(contextPoi);
                    // The place travels as a Bundle built by Place2.toBundle under the "poi"
                    // extra.
                    intent.putExtra("poi", b);
                    startActivityForResult(intent, 7776);
                    return true;
                }

                if (item.getItemId() == R.id.contextSearchInWeb)
                {
                    CarAppUtils.webSearch(getActivity(), contextPoi);
                    return true;
                }

                if (item.getItemId() == R.id.contextOpenWebsite)
                {
                    CarAppUtils.openWebsite(getActivity(), contextPoi);
                    return true;
                }

                if (item.getItemId() == R.id.contextNavigateTo)
                {
                    CarAppUtils.openNavigation(getActivity(), contextPoi);
                    return true;
                }

                if (item.getItemId() == R.id.contextSendAddress)
                {
                    CarAppUtils.shareText(getActivity(), contextPoi);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the state saved in onSaveInstanceState under the same "locationUpdateStatus"
        // key; without it a rotation would rebuild the adapter needlessly.
        if (savedInstanceState != null)
            this.locationStatus = PlaceKeyState.fromBundle(savedInstanceState.getBundle("locationUpdateStatus"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu                 menu,
                                    View                        v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        // The cast holds because the context menu is registered only on the list view, which
        // supplies adapter context info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Retrieve the POI directly from the list
        ListView list = requireView().findViewById(android.R.id.list);
        contextPoi = (Place2) list.getItemAtPosition(info.position);

        requireActivity().getMenuInflater().inflate(R.menu.menu_context_listview, menu);
        MenuItem mi = menu.findItem(R.id.contextOpenWebsite);
        // The website item is shown only if the setting allows it and the place has a non-empty
        // website; website must not be null here.
        mi.setVisible(Settings.getInstance().showWebsite && !contextPoi.website.isEmpty());
    }

    @Override
    public View onCreateView(LayoutInflater    inflater,
                             ViewGroup         container,
                             Bundle            savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_fragment_poi_list,
                                     container,
                                     false);

        // These fields are filled here and used later by onActivityCreated and updateList, so the
        // view must exist before either runs.
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        emptyView = view.findViewById(R.id.emptyView);
        emptyText = view.findViewById(R.id.emptyTextView);
        FloatingActionButton fab = view.findViewById(R.id.emptyFAB);
        // The button on the empty view recenters through RecenterClickListener, which gets this
        // fragment.
        fab.setOnClickListener(new RecenterClickListener(this));

        // Wear tweaks
        if (PackageNames.isWatch(requireContext()))
        {
            // The watch header is added before an adapter is set on the list.
            ListView v = view.findViewById(android.R.id.list);
            TextView h = (TextView) getLayoutInflater().inflate(R.layout.layout_wear_header, null);
            h.setText(R.string.nearby);
            v.addHeaderView(h);

            // Take care of round watches
            if (requireContext().getResources().getConfiguration().isScreenRound())
            {
                // Bottom padding with clipToPadding off lets the last rows scroll clear of the
                // round screen's curved lower edge.
                v.setPadding(0,
                        0,
                        0,
                        (int) CarAppUtils.dpToPx(requireContext(), 50.0F));
                v.setClipToPadding(false);
            }
            // This local shadows the emptyView field: the inner emptyViewContent gets 40dp bottom
            // padding, while the field's outer view gets 58dp top padding below.
            View emptyView = view.findViewById(R.id.emptyViewContent);
            emptyView.setPadding(emptyView.getPaddingLeft(),
                    emptyView.getPaddingTop(),
                    emptyView.getPaddingRight(),
                    (int) CarAppUtils.dpToPx(requireContext(), 40.0F));
            this.emptyView.setPadding(0,
                    (int) CarAppUtils.dpToPx(requireContext(), 58.0F),
                    0,
                    0);
        }


        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Do not care about compass if not visible
        DataModel dm = DataModel.getInstance();
        // DataModel is itself the sensor listener, so compass updates stop for every screen, not
        // only this list, until registerSensors runs again.
        dm.sensorManager.unregisterListener(dm);

        DataModel.getInstance()
                 .listeners.remove(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        DataModel dm = DataModel.getInstance();
        // Registration must come before updateList so no change published after the refresh is
        // missed; updateList(1) then rebuilds from whatever changed while paused.
        dm.listeners.add(this);
        DataModel.getInstance()
                 .registerSensors();

        this.updateList(1);
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);

        out.putBundle("locationUpdateStatus", PlaceKeyState.toBundle(this.locationStatus));
    }

    public void refreshPois()
    {
        // Reload icons
        IconManager im = IconManager.getInstance();
        // Starts a fresh download of the icon configuration alongside the place reload.
        im.new ConfigDownloadTask().execute();

        // Reset the load status of the current location source
        DataModel m = DataModel.getInstance();
        // Only the state of the active source, user location or searched location, is reset to
        // eUnknown; the other keeps its status and data.
        if (DataModel.getInstance()
                     .currentKey.source == LocationSource.eUserLocation)
            m.userLocationState.sessionManagerProvider = m.userLocationState.configProvider = LoadStatus.eUnknown;
        else
            m.searchLocationState.sessionManagerProvider = m.searchLocationState.configProvider = LoadStatus.eUnknown;
        if (DataModel.getInstance().hasUserLocation())
        {
            m = DataModel.getInstance();
            if (m.currentKey.source == LocationSource.eUserLocation)
            {
                // Clearing previousLocation and the stored places of the active source makes
                // loadData fetch anew instead of reusing the last result.
                m.userLocationState.previousLocation = null;
                ((ArrayList<?>) m.userLocationState.allPois).clear();
            }
            else
            {
                m.searchLocationState.previousLocation = null;
                ((ArrayList<?>) m.searchLocationState.allPois).clear();
            }
            m.loadData(m.currentKey.source);
        }
        else
        {
            // Without a user location nothing is loaded, so the pull-to-refresh spinner is stopped
            // here rather than by a data callback.
            swipeRefresh.setRefreshing(false);
            // Request location permission if it is missing
            if (!LocationPermissions.hasLocationPermission(getContext()))
                if (DataModel.getInstance().currentKey.source == LocationSource.eUserLocation)
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]
                                    { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                            7775);
        }
    }

    // change: 1 refills the list, 2 only redraws the entries
    public void updateList(int change)
    {
        // A key change means the list shows another place set, so the state drops to 1 and the
        // branch below is forced to install a new adapter.
        if ((locationStatus.key == null) || (!locationStatus.key.equals(DataModel.getInstance()
                                                                                 .currentKey)))
            locationStatus = new PlaceKeyState(new PlaceKey(DataModel.getInstance()
                                                                        .currentKey), 1);

        if (DataModel.getInstance()
                     .hasPois() == true)
        {
            // The adapter is replaced only on entering the POI state; later calls keep it and only
            // refill or redraw.
            if (locationStatus.state != 4)
            {
                PoiAdapter newAdapter = new PoiAdapter(this.getContext());
                this.setListAdapter(newAdapter);
            }
            PoiAdapter adapter = (PoiAdapter) this.getListAdapter();
            ArrayList<Place2> pois = DataModel.getInstance()
                                              .getPois();

            if (change == 1)
            {
                // Notifications are off while clearing and adding so the list is not told once per
                // place; the notifyDataSetChanged below sends one and turns automatic notify back
                // on.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                for (Place2 poi : pois)
                    adapter.add(poi);
            }
            // With change 2 the entries stay as they are and are only redrawn, for example after
            // detail changes to the same places.
            adapter.notifyDataSetChanged();
            locationStatus.state = 4;
        }
        else if (DataModel.getInstance()
                          .hasUserLocation() == true)
        {
            // Location but no POIs: an empty adapter is installed once on entering state 3.
            if (locationStatus.state != 3)
            {
                PoiAdapter newAdapter = new PoiAdapter(this.getContext());
                this.setListAdapter(newAdapter);
            }
            locationStatus.state = 3;
        }
        else
        {
            // No location & no POIs
            if (locationStatus.state != 2)
            {
                PoiAdapter newAdapter = new PoiAdapter(this.getContext());
                this.setListAdapter(newAdapter);
            }
            locationStatus.state = 2;
        }

        // The empty view appears only for an empty list, and its text follows the first matching
        // case: pending location on the user source, then a network error, then no POIs; otherwise
        // it stays hidden.
        if (this.getListAdapter().isEmpty())
            if ((DataModel.getInstance()
                          .currentKey.source == LocationSource.eUserLocation) && DataModel.getInstance().locationPending)
            {
                emptyText.setText(R.string.location_permission_denied_empty_text);
                emptyView.setVisibility(View.VISIBLE);
            }
            else if (DataModel.getInstance()
                              .currentState().configProvider == LoadStatus.eNetworkError)
            {
                emptyText.setText(R.string.fetch_error);
                emptyView.setVisibility(View.VISIBLE);
            }
            else if (DataModel.getInstance()
                              .currentState().configProvider == LoadStatus.eNoPOIs)
            {
                emptyText.setText(R.string.empty_poi_list);
                emptyView.setVisibility(View.VISIBLE);
            }
            else
                emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.GONE);
    }


    // DataModelListener

    @Override
    public void onStateChanged(ServerState newState)
    {
        // Any server state change shows the refresh spinner; it is cleared on a source change or
        // when refreshPois finds no location.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onDataChanged(ChangeDetail change)
    {
        // eDetailsChange maps to 2, a redraw only; every other change maps to 1, a full refill.
        this.updateList(change == ChangeDetail.eDetailsChange
                        ? 2
                        : 1);
    }

    @Override
    public void onSourceChanged(LocationSource source)
    {
        swipeRefresh.setRefreshing(false);
    }

    // Adapters

    public final class PoiAdapter
            extends ArrayAdapter<Place2>
    {
        /**
         * Starts empty; updateList fills it from DataModel.getPois.
         */
        public PoiAdapter(Context context)
        {
            super(context, R.layout.layout_list_item_poi);
        }

        @Override
        @NonNull
        public View getView(int           position,
                            @Nullable View convertView,
                            @NonNull ViewGroup   parent)
        {
            Place2   poi = getItem(position);
            // A recycled row is reused as is; bindPlace overwrites its contents for the new place.
            View view = convertView;

            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.layout_list_item_poi, parent, false);
            }

            PlaceViewHelper.bindPlace(getContext(),
                                 view,
                                 poi);

            return view;
        }
    }
}
