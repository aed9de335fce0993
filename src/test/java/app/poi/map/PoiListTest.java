/*
 * Tests the list page of the main activity. Its rows are ordered nearest first and show the name,
 * address details, formatted distance and an icon from the icon config. A tap on a row opens the
 * details screen, and the compass arrows turn with the orientation. The empty view's text follows
 * the load status and the permission state, and pull to refresh restarts the load. Each test
 * starts the activity through Pois, takes PoiListFragment and loads fixed places with Pois.load.
 * It then reads the result back from the DataModel singleton.
 */
package app.poi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.FutureTask;

import app.config.DataModel;
import app.config.DataModelListener;
import app.icon.IconDrawable;
import app.icon.IconManager;
import app.poi.ChangeDetail;
import app.poi.LoadStatus;
import app.poi.Place2;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.views.CompassView;
import de.alratia.pharmacylocator.R;
import format.DistanceFormatter;

/** The list page, its rows, icons, compass arrows, empty texts and reloads. */
@RunWith(RobolectricTestRunner.class)
public class PoiListTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void newProcess() throws InterruptedException {
        Pois.newProcess();
    }

    /**
     * Returns the text of the TextView with the given id inside a row; a view of another type
     * would throw ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsThePlacesNearestFirstWithTheirConfiguredIcons() throws Exception {
        // the config download that the application started runs first on the serial executor and may write the file
        FutureTask<Void> downloaded = new FutureTask<>(() -> null);
        // The executor runs tasks one at a time in order, so this no-op task finishes only after
        // every task queued before it. get therefore waits for the download without needing a
        // handle to it.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded);
        downloaded.get();
        // Overwrites whatever the download saved with the stub data file, so loadConfig reads a
        // known config no matter how the download ended.
        Files.copy(Paths.get("stubs/stubserver/data/pharmacylocator-iconconfig.xml"), new File(app.getFilesDir(), "iconconfig.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        IconManager.getInstance().loadConfig();
        PoiListFragment list = Pois.fragment(Pois.start(), PoiListFragment.class);
        Pois.load(Pois.three());

        ListView view = list.getListView();
        assertEquals(3, view.getAdapter().getCount());
        View first = view.getChildAt(0);
        assertEquals("Rathaus-Apotheke", text(first, R.id.listItemName));
        assertTrue(text(first, R.id.listItemDetails).contains("Berlin"));
        // The first row's distance text equals the formatter's output for the model's first place,
        // which ties row 0 to the nearest entry.
        assertEquals(DistanceFormatter.formatDistance(app, DataModel.getInstance().getPois().get(0).distance), text(first, R.id.listItemDistance));
        IconDrawable icon = (IconDrawable) ((ImageView) first.findViewById(R.id.listItemIcon)).getDrawable();
        assertEquals("R", icon.spec.letter);
        // Rathaus-Apotheke matches a config entry, so both its letter and its fill color come from
        // the file, not from the name.
        assertEquals(0xff1565c0, icon.spec.fillColor);
        assertEquals("Spree-Apotheke", text(view.getChildAt(1), R.id.listItemName));
        // no entry of the config matches: a letter icon of the name
        assertEquals("L", ((IconDrawable) ((ImageView) view.getChildAt(2).findViewById(R.id.listItemIcon)).getDrawable()).spec.letter);
    }

    @Test
    public void tappingARowOpensThePlaceDetails() {
        AppMainActivity activity = Pois.start();
        PoiListFragment list = Pois.fragment(activity, PoiListFragment.class);
        Pois.load(Pois.three());
        ListView view = list.getListView();
        // Clicks row 1 with id 1, which is the second place, Spree-Apotheke.
        view.performItemClick(view.getChildAt(1), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The place travels to the details activity as the bundle extra "poi", and fromBundle
        // restores its name.
        assertEquals("Spree-Apotheke", Place2.fromBundle(intent.getBundleExtra("poi")).name);
    }

    @Test
    public void arrowsTurnWithTheCompass() {
        PoiListFragment list = Pois.fragment(Pois.start(), PoiListFragment.class);
        Place2[] places = Pois.three();
        Pois.load(places);
        CompassView arrow = list.getListView().getChildAt(1).findViewById(R.id.listItemCompassView);
        // Each arrow is given its place's bearing when the row is bound.
        assertEquals(places[1].bearing, arrow.bearing, 0f);

        // Calls every model listener directly, so the list reacts as it would to a sensor update
        // without sensors being registered.
        for (DataModelListener l : DataModel.getInstance().listeners) {
            l.onOrientationChanged(1.0f);
        }
        assertEquals(1.0f, arrow.rotation, 0f);
        for (DataModelListener l : DataModel.getInstance().listeners) {
            // A step from 1.0 to 1.05 leaves the drawn rotation at 1.0.
            l.onOrientationChanged(1.05f); // too small a change to redraw
        }
        assertEquals(1.0f, arrow.rotation, 0f);
    }

    @Test
    public void emptyTextTellsWhyThereIsNothing() {
        PoiListFragment list = Pois.fragment(Pois.start(), PoiListFragment.class);
        DataModel dm = DataModel.getInstance();
        // An empty load with eNoPOIs shows the empty view with the empty_poi_list text.
        dm.userLocationState.configProvider = LoadStatus.eNoPOIs;
        Pois.load();
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertEquals(app.getString(R.string.empty_poi_list), list.emptyText.getText().toString());

        dm.userLocationState.configProvider = LoadStatus.eNetworkError;
        // A full change notification alone refreshes the empty text; no reload is needed to switch
        // to fetch_error.
        dm.notifyListeners(ChangeDetail.eFullChange);
        assertEquals(app.getString(R.string.fetch_error), list.emptyText.getText().toString());

        // configProvider is still eNetworkError here, so the permission text shows that
        // locationPending takes precedence over the load status.
        dm.locationPending = true;
        dm.notifyListeners(ChangeDetail.eFullChange);
        assertEquals(app.getString(R.string.location_permission_denied_empty_text), list.emptyText.getText().toString());

        dm.locationPending = false;
        // locationPending is cleared first so that loading the three places hides the empty view.
        Pois.load(Pois.three());
        assertEquals(View.GONE, list.emptyView.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndTheEmptyButtonAsksForLocation() {
        AppMainActivity activity = Pois.start();
        PoiListFragment list = Pois.fragment(activity, PoiListFragment.class);
        Pois.load(Pois.three());
        DataModel dm = DataModel.getInstance();
        // Set to eOK so that the reset to eUnknown after refreshing is visible.
        dm.userLocationState.configProvider = LoadStatus.eOK;

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection calls
        // it the way a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(LoadStatus.eUnknown, dm.userLocationState.configProvider);
        assertNull(dm.userLocationState.previousLocation); // the cache is dropped: the load fetches again
        // The refresh has started a new user location task.
        assertNotNull(dm.userLocationTask);

        // without a location and without permission the empty view's button asks for it
        activity.findViewById(R.id.emptyFAB).performClick();
        assertEquals(7775, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
