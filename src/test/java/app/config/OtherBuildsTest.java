/*
 * Runs DataModel, the database update, the update preference and the OSM parser under contexts
 * that report other package names, so each build's branch runs in this one test. build wraps the
 * application in a ContextWrapper with a replaced package name. When overrides are given, its
 * Resources answer those string entries and redirect identifier lookups for that package to the
 * real one. Tests poll with await, which runs background work and the main looper, until the
 * model's task or the running DatabaseUpdateTask has finished.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.car.app.CarAdHelper;

import app.database.DatabaseUpdateTask;
import app.device.PreferenceUtils;
import app.poi.ChangeDetail;
import app.poi.LocationFix;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;
import app.poi.ServerState;

import connection.ConnectionMonitor;

import de.alratia.osmlocator.base.preferences.DBUpdatePreference;
import de.alratia.pharmacylocator.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import osm.OsmPoiParser;

import stubserver.StubServer;

/**
 * The code paths of the other builds of the app, each run with a context whose package name is that build's,
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherBuildsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // The default locale is fixed so locale-dependent formatting gives the same text on any
        // machine.
        Locale.setDefault(Locale.US);
    }

    /**
     * The application context under another build's package name. Given strings (name, value, ...) take that
     * build's values, and then its resources are also found by name under its own package name, as in that build.
     */
    static Context build(String packageName, String... strings) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Without overrides the base Resources are returned as they are, so the identifier and
        // string changes below only apply when strings are given.
        Resources resources = strings.length == 0 ? base : new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // A lookup under the build's package name is sent to the real package, whose
                // resources hold the entries.
                return base.getIdentifier(name, type, pkg.equals(packageName) ? app.getPackageName() : pkg);
            }

            @Override
            public String getString(int id) {
                // strings alternates names and values. A name found at an even index returns the
                // value after it: with ("osm_keys", "route"), getString on osm_keys gives "route".
                // A match at an odd index is a value, so it falls back to the base string.
                int i = Arrays.asList(strings).indexOf(base.getResourceEntryName(id));
                return i >= 0 && i % 2 == 0 ? strings[i + 1] : base.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public Context getApplicationContext() {
                // Returning this keeps the replaced package name and resources for code that asks
                // for the application context.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    static PlaceFix fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return new PlaceFix(location, new PlaceAddress());
    }

    /** Runs the background tasks and the main looper until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 20 ms, about 20 s, to leave time for a database download and the
        // reload after it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> names(List<Place2> places) {
        List<String> names = new ArrayList<>();
        for (Place2 place : places) {
            names.add(place.name);
        }
        return names;
    }

    @Test
    public void cashBuildShowsTheDatabaseAroundTheOriginAfterTheUpdate() throws Exception {
        Context context = build("de.alratia.cashgrouplocator");
        // The monitor is replaced with one on this build's context before the model is made.
        ConnectionMonitor.instance = new ConnectionMonitor(context);
        DataModel model = DataModel.instance = new DataModel(context);
        model.setUserLocation(fix(52.5200, 13.4050));
        await(() -> model.userLocationTask == null);
        // Empty before the update, since the database holds no places yet.
        assertTrue(model.getPois().isEmpty());

        DatabaseUpdateTask task = new DatabaseUpdateTask(context, 1, null);
        // Set by hand before execute, because the await below waits for runningTask to become null
        // again.
        DatabaseUpdateTask.runningTask = task;
        task.execute();
        // the finished update reloads the places, now from the filled table; München is outside the 50 km box
        await(() -> DatabaseUpdateTask.runningTask == null && model.userLocationTask == null && !model.getPois().isEmpty());
        assertEquals(Arrays.asList("Postbank", "HypoVereinsbank", "Deutsche Bank", "Commerzbank", "Commerzbank"),
                names(model.getPois()));
        assertEquals("Filiale, Geldautomat", model.getPois().get(0).notes);
        // After the update the stored database version is 3.
        assertEquals(3, PreferenceUtils.getDbVersion(context));
    }

    @Test
    public void cashBuildUpdatesTheDatabaseFromTheSettings() throws Exception {
        Context context = build("de.alratia.cashpoollocator");
        ConnectionMonitor.instance = new ConnectionMonitor(context);
        DataModel.instance = new DataModel(context);
        DBUpdatePreference preference = new DBUpdatePreference(context, null);
        // Before any update the summary shows version -1.
        assertEquals("Letztes Update: Unbekannt (Version -1)", preference.getSummary().toString());

        preference.onClick();
        // onClick opened a progress dialog; its closing is checked after the task ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> DatabaseUpdateTask.runningTask == null);
        assertFalse(progress.isShowing());
        assertTrue(preference.getSummary().toString().endsWith(" (Version 3)"));
    }

    @Test
    public void knowledgeBuildMergesTheDeviceAndTheCountryLanguage() throws Exception {
        DataModel model = DataModel.instance = new DataModel(build("de.alratia.knowledgelocator"));
        model.setUserLocation(fix(48.8566, 2.3522));
        await(() -> model.userLocationTask == null);
        // English first; the French articles within 50 m of an English one are dropped
        assertEquals(Arrays.asList("Notre-Dame de Paris", "Pont Neuf", "Louvre", "Jardin du Luxembourg", "Eiffel Tower"),
                names(model.getPois()));
        assertTrue(model.getPois().get(1).website.endsWith("/knowledge/fr/?curid=2003"));
    }

    @Test
    public void fuelBuildPutsThePricesOfTheStationsIntoTheExtras() throws Exception {
        Context context = build("de.alratia.fuellocator");
        DataModel model = DataModel.instance = new DataModel(context);
        List<ChangeDetail> changes = new ArrayList<>();
        model.listeners.add(new DataModelListener() {
            public void onDataChanged(ChangeDetail change) {
                changes.add(change);
            }

            public void onOrientationChanged(float azimuth) {
            }

            public void onSourceChanged(LocationSource source) {
            }

            public void onStateChanged(ServerState state) {
            }
        });
        // UserLocationTask is an inner class, so it is created on the model. Its origin is set by
        // hand because only handleResult runs, not the load.
        DataModel.PoiLoadTask task = model.new UserLocationTask(context);
        task.origin = fix(52.5200, 13.4050);
        ArrayList<Place2> places = new ArrayList<>();
        for (double[] at : new double[][]{{52.52550, 13.38720}, {52.49750, 13.41870}, {52.53000, 13.38000}}) {
            PlaceFix fix = fix(at[0], at[1]);
            // Each place gets its real distance from the origin with Location.distanceTo, as a
            // load would give it.
            places.add(new Place2("fuel", fix, task.origin.location.distanceTo(fix.location), 0, "", "", "", 1,
                    new Bundle(), new PlaceSource(2, "", "", new Bundle()), new ArrayList<LocationFix>(),
                    new ArrayList<ArrayList<Location>>()));
        }
        // Prices are filled in the background; eDetailsChange shows they are done.
        task.handleResult(places);
        await(() -> changes.contains(ChangeDetail.eDetailsChange));

        // The first station has a Diesel price, the second none for E10, and the third no price at
        // all.
        assertEquals(1.619, places.get(0).extras.getDouble("Diesel"), 0);
        assertFalse(places.get(1).extras.containsKey("E10"));
        assertTrue(places.get(2).extras.isEmpty());
        // attributeRanges keeps the lowest and highest price seen per fuel: Diesel from 1.619 to
        // 1.699.
        assertEquals(new Pair<>(1.619, 1.699), model.attributeRanges.get("Diesel"));
        // The third decimal is shown as a superscript digit (U+2079) before the euro sign, so
        // 1.619 becomes 1.61⁹€.
        assertTrue(CarAdHelper.formatBundleAsSpannable(places.get(0).extras, 1).toString().contains("Diesel: 1.61\u2079\u20ac"));
    }
    @Test
    public void aroundMeBuildNamesUnnamedPlacesByCategoryAndFiltersThem() throws Exception {
        // Unnamed places take the name given by poi_name_default, here overridden to "Place".
        Context context = build("de.alratia.aroundme", "poi_name_default", "Place");
        DataModel model = DataModel.instance = new DataModel(context);
        model.setUserLocation(fix(52.5200, 13.4050));
        await(() -> model.userLocationTask == null);
        assertTrue(names(model.getPois()).containsAll(Arrays.asList("Pharmacy", "Spree-Apotheke")));

        // the filter dialog's confirm: pharmacies (index 10) off, then the places are reloaded from the cache
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.filter_key) + "_10", false).commit();
        model.reloadIfNeeded();
        await(() -> model.userLocationTask == null);
        assertTrue(model.getPois().isEmpty());
    }

    @Test
    public void transportBuildShowsARouteAtItsStopNearestTheOrigin() throws Exception {
        // The overrides make the parser look for route relations of value bus.
        Context context = build("de.alratia.transportlocator", "osm_keys", "route", "osm_values", "bus");
        String xml = "<osm><node id=\"1\" lat=\"52.5170\" lon=\"13.3890\"><tag k=\"name\" v=\"Unter den Linden\"/></node>"
                + "<node id=\"2\" lat=\"52.5210\" lon=\"13.4100\"><tag k=\"name\" v=\"Alexanderplatz\"/></node>"
                + "<relation id=\"9\"><member type=\"node\" ref=\"1\" role=\"stop\"/><member type=\"node\" ref=\"2\" role=\"stop\"/>"
                + "<tag k=\"route\" v=\"bus\"/><tag k=\"name\" v=\"Bus 100\"/></relation></osm>";
        // The parser reads an inline OSM document of two stop nodes and one bus relation; the
        // callback does nothing.
        ArrayList<Place2> places = new OsmPoiParser(context, fix(52.5200, 13.4050), () -> { }).parse(
                new BufferedInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        // Only the stop nearest the origin is kept. Alexanderplatz lies about 400 m away and Unter
        // den Linden about 1.1 km, and the place is named after the stop with the route's name in
        // parentheses.
        assertEquals(Arrays.asList("Alexanderplatz\n(Bus 100)"), names(places));
        assertEquals(52.5210, places.get(0).fix.location.getLatitude(), 0);
    }
}
