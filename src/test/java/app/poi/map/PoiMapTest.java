/*
 * Tests the map page and MapUtils against a Google Maps MapView running under Robolectric. The
 * page must show one marker per loaded place, fit the camera, and open a place's details from a
 * tap on its info window. It must keep the satellite choice in preferences and serve the reset and
 * my-location buttons. It must also move the location dot and choose a map style. Page tests start
 * the main activity through Pois, take PoiMapFragment2 and drive it with Pois.load and the
 * DataModel singleton. The last two tests build a bare MapView and call MapUtils on it directly;
 * the final test also shows that MapUtils.mapStyles drops the entry of a map that has been garbage
 * collected.
 */
package app.poi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.DataModel;
import app.device.MapUtils;
import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;

/** The map page, its buttons, pins and info windows, style and location dot. */
@RunWith(RobolectricTestRunner.class)
public class PoiMapTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold both the is_satellite_0 choice and the map_style setting read
     * by these tests.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void newProcess() throws InterruptedException {
        Pois.newProcess();
    }

    /**
     * Sends a down and an up event at the same view-relative point, 50 ms apart, then idles so
     * that the resulting click is handled before the caller asserts.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Pois.idle();
    }

    /**
     * Builds the smallest bounds holding every place; LatLngBounds.Builder.build throws
     * IllegalStateException for an empty list.
     */
    static LatLngBounds bounds(List<Place2> places) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Place2 p : places) {
            builder.include(p.fix.toLatLng());
        }
        return builder.build();
    }

    @Test
    public void mapPageShowsAPinPerPlaceAndFitsTheCamera() {
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        Place2[] places = Pois.three();
        Pois.load(places);

        assertEquals(3, map.markers.size());
        for (Place2 p : places) {
            // Each place needs a marker with its name as title and its exact position; the markers
            // list holds wrappers whose delegate carries the actual Marker.
            assertTrue(p.name, map.markers.stream().map(m -> m.delegate.marker).anyMatch(m -> m.getTitle().equals(p.name) && m.getPosition().equals(p.fix.toLatLng())));
        }
        CameraPosition camera = map.googleMap.getCameraPosition();
        // The camera centers inside the places' bounds, and a zoom above 12 shows it fitted to the
        // nearby places rather than left at a default view.
        assertTrue(bounds(Arrays.asList(places)).contains(camera.target));
        assertTrue(camera.zoom > 12);

        // a reload without one place drops its pin and keeps the others
        Pois.load(places[0], places[2]);
        assertEquals(2, map.markers.size());
    }

    @Test
    public void withoutPlacesTheCameraShowsTheLocationOrTheWorld() {
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        Pois.load(Pois.three());
        // An empty load after a full one removes all markers and centers the camera on the user
        // location at zoom 15.
        Pois.load();
        assertEquals(0, map.markers.size());
        assertEquals(new LatLng(Pois.LAT, Pois.LON), map.googleMap.getCameraPosition().target);
        assertEquals(15f, map.googleMap.getCameraPosition().zoom, 0f);

        // With no user location either, the camera falls back to (0, 0) at zoom 2.
        DataModel.getInstance().userLocationState.location = null;
        DataModel.getInstance().notifyListeners(ChangeDetail.eFullChange);
        Pois.idle();
        assertEquals(new LatLng(0, 0), map.googleMap.getCameraPosition().target);
        assertEquals(2f, map.googleMap.getCameraPosition().zoom, 0f);
    }

    @Test
    public void tappingAPinsInfoWindowOpensThePlaceDetails() {
        AppMainActivity activity = Pois.start();
        PoiMapFragment2 map = Pois.fragment(activity, PoiMapFragment2.class);
        Pois.load(Pois.three());
        Marker spree = map.markers.stream().map(m -> m.delegate.marker).filter(m -> m.getTitle().equals("Spree-Apotheke")).findFirst().get();
        float dp = app.getResources().getDisplayMetrics().density;

        Point p = map.googleMap.getProjection().toScreenLocation(spree.getPosition());
        // The pin's image stands above its anchor point, so a tap 16 dp above the anchor hits it.
        // Selecting the pin centers the camera on it.
        tap(map.mapView, p.x, p.y - 16 * dp); // the pin stands on its place
        assertEquals(spree.getPosition(), map.googleMap.getCameraPosition().target);
        // The camera has moved, so the screen position is projected again before tapping the info
        // window 40 dp above the anchor.
        p = map.googleMap.getProjection().toScreenLocation(spree.getPosition());
        tap(map.mapView, p.x, p.y - 40 * dp); // the info window above it

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Spree-Apotheke", Place2.fromBundle(intent.getBundleExtra("poi")).name);
    }

    @Test
    public void layerButtonTogglesSatelliteAndTheChoiceIsKept() {
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.googleMap.getMapType());
        map.layerButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.googleMap.getMapType());
        // The satellite choice is stored under is_satellite_0, so it outlives the fragment.
        assertTrue(prefs.getBoolean("is_satellite_0", false));

        // A fresh activity and fragment read the stored choice back as hybrid, and a second click
        // stores false.
        PoiMapFragment2 again = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, again.googleMap.getMapType());
        again.layerButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, again.googleMap.getMapType());
        assertFalse(prefs.getBoolean("is_satellite_0", true));
    }

    @Test
    public void resetButtonFitsTheCameraAgain() {
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        Place2[] places = Pois.three();
        Pois.load(places);
        // The camera is moved far off first, so the check below can only pass if the reset button
        // refits it to the places.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 5));
        map.resetButton.performClick();
        assertTrue(bounds(Arrays.asList(places)).contains(map.googleMap.getCameraPosition().target));
    }

    @Test
    public void locationDotFollowsTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        Pois.load(Pois.three());
        // With the permission granted, the map's own location dot starts at the user location at
        // Pois.LAT.
        assertEquals(Pois.LAT, map.googleMap.getMyLocation().getLatitude(), 1e-9);

        // A new position sent through notifyLocation under the current source moves the dot to
        // 52.53.
        DataModel.getInstance().notifyLocation(DataModel.getInstance().state.source,
                new PlaceFix(Pois.location(52.53, 13.41), new PlaceAddress()));
        assertEquals(52.53, map.googleMap.getMyLocation().getLatitude(), 1e-9);
    }

    @Test
    public void myLocationButtonBringsBackThePlacesAroundTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PoiMapFragment2 map = Pois.fragment(Pois.start(), PoiMapFragment2.class);
        Pois.load(Pois.three());
        DataModel dm = DataModel.getInstance();
        dm.searchLocationState.location = new PlaceFix(Pois.location(48.14, 11.58), new PlaceAddress());
        // Switching the model to the search location moves attention away from the device, which
        // the button is expected to undo.
        dm.setState(LocationSource.eSearchLocation);
        Pois.idle();

        float dp = app.getResources().getDisplayMetrics().density;
        // The my-location button sits in the top right corner, about 32 dp in from each edge.
        tap(map.mapView, map.mapView.getWidth() - 32 * dp, 32 * dp); // the button in the top right corner
        assertEquals(LocationSource.eUserLocation, dm.state.source);
        // Pressing it switches the source back to eUserLocation and recenters the camera on the
        // user location.
        assertEquals(new LatLng(Pois.LAT, Pois.LON), map.googleMap.getCameraPosition().target);
    }

    @Test
    public void boundsAreAppliedOnceTheMapHasASize() {
        MapView view = new MapView(app);
        // onCreate must be called before getMapAsync; the one-element array lets the lambda hand
        // the map out to the test.
        view.onCreate(null);
        GoogleMap[] ready = new GoogleMap[1];
        view.getMapAsync(m -> ready[0] = m);
        Pois.idle();
        List<Place2> circle = new ArrayList<>(Arrays.asList(Pois.three()));
        PlaceFix center = new PlaceFix(Pois.location(Pois.LAT, Pois.LON), new PlaceAddress());

        // The view has not been laid out yet, so the camera is not moved and stays at the default
        // target (0, 0).
        MapUtils.zoomToCircle(2, ready[0], view, center, circle, 50);
        assertEquals(new LatLng(0, 0), ready[0].getCameraPosition().target); // no size yet: nothing moved
        // Laying the view out at 600 × 900 pixels gives it a size, and the deferred move then
        // centers the camera on the circle's center to within 1e-3 degrees.
        view.layout(0, 0, 600, 900);
        LatLng target = ready[0].getCameraPosition().target;
        assertEquals(Pois.LAT, target.latitude, 1e-3);
        assertEquals(Pois.LON, target.longitude, 1e-3);
        // the circle through the farthest place fits: its rim stays on the map
        Point rim = ready[0].getProjection().toScreenLocation(circle.get(2).fix.toLatLng());
        assertTrue(rim.x >= 0 && rim.x <= 600 && rim.y >= 0 && rim.y <= 900);
    }

    @Test
    public void mapStyleFollowsTheSettingElseTheNightMode() throws InterruptedException {
        MapView view = new MapView(app);
        view.onCreate(null);
        GoogleMap[] ready = new GoogleMap[1];
        view.getMapAsync(m -> ready[0] = m);
        Pois.idle();

        // An explicit map_style setting of "retro" selects maps_style_retro, whatever the
        // context's night mode.
        prefs.edit().putString("map_style", "retro").commit();
        MapUtils.applyMapStyle(ready[0], app);
        assertEquals(R.raw.maps_style_retro, (int) MapUtils.mapStyles.get(ready[0]));

        // Without a setting, the style follows the night mode of the context passed in: dark for
        // the night context built here, light for the application's own.
        prefs.edit().remove("map_style").commit();
        Configuration night = new Configuration(app.getResources().getConfiguration());
        // uiMode combines the night flag with the normal UI type, so only the night bit differs
        // from the application's configuration.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        Context nightContext = app.createConfigurationContext(night);
        MapUtils.applyMapStyle(ready[0], nightContext);
        assertEquals(R.raw.maps_style_dark, (int) MapUtils.mapStyles.get(ready[0]));
        MapUtils.applyMapStyle(ready[0], app);
        assertEquals(R.raw.maps_style_light, (int) MapUtils.mapStyles.get(ready[0]));

        // a map that is gone, as after its screen was closed, leaves no style behind
        int styles = MapUtils.mapStyles.size();
        // These two references are dropped so that nothing in the test keeps the map reachable.
        view = null;
        ready[0] = null;
        // Up to 50 rounds of System.gc with 20 ms sleeps, about one second, give the collector
        // time to clear the map. The loop stops as soon as the entry count falls.
        for (int i = 0; i < 50 && MapUtils.mapStyles.size() == styles; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertTrue(MapUtils.mapStyles.size() < styles);
    }
}
