/*
 * Tests how the device's own location reaches DataModel. LocationActivity requests the fine
 * location permission with code 7775, opens the location settings when location is off and handles
 * their result with code 7774, and passes position updates to the model only while started. Before
 * each test a new DataModel becomes the singleton. A listener on it records every ChangeDetail and
 * every azimuth into events, in arrival order. The map's location layer and the compass are driven
 * through the model directly, without an activity.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import app.config.DataModel;
import app.config.DataModelListener;
import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.ServerState;
import de.alratia.pharmacylocator.R;
import stubserver.StubServer;

/** The own location: LocationActivity's permission, settings and update chain into DataModel; the map dot; the compass. */
@RunWith(RobolectricTestRunner.class)
public class OwnLocationTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager lets the tests inject positions and turn location services off.
     */
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Holds ChangeDetail values and Float azimuths mixed, in the order the listener received them.
     */
    final List<Object> events = new ArrayList<>();
    DataModel model;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // A new model is assigned to DataModel.instance so that listeners and flags from an
        // earlier test cannot carry over.
        model = DataModel.instance = new DataModel(app);
        model.listeners.add(new DataModelListener() {
            public void onDataChanged(ChangeDetail change) { events.add(change); }
            public void onOrientationChanged(float azimuth) { events.add(azimuth); }
            public void onSourceChanged(LocationSource source) { }
            public void onStateChanged(ServerState state) { }
        });
    }

    /**
     * Builds a GPS location with 10 m accuracy; the time parameter lets one test feed a last-known
     * position that is a minute older than the live one.
     */
    Location location(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(time);
        return location;
    }

    /**
     * Twenty rounds of draining the main looper with 10 ms sleeps, about 200 ms, give work started
     * off the main thread time to post its results.
     */
    void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fixesReachTheModelWhileStartedAndStopAfterwards() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long now = System.currentTimeMillis();
        // Simulated before the activity exists, so this minute-old position is already the last
        // known one when the activity starts listening.
        shadowOf(locationManager).simulateLocation(location(52.50, 13.40, now - 60000)); // last known
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        idle();
        // The last-known position reaches the model before any live update arrives.
        assertEquals(52.50, model.getUserLocation().location.getLatitude(), 1e-9);

        shadowOf(locationManager).simulateLocation(location(52.52, 13.405, now));
        idle();
        assertEquals(52.52, model.getUserLocation().location.getLatitude(), 1e-9);

        // After pause and stop, the newer position at 52.55 is not delivered, so the model keeps
        // 52.52.
        controller.pause().stop();
        shadowOf(locationManager).simulateLocation(location(52.55, 13.45, now + 60000));
        idle();
        assertEquals(52.52, model.getUserLocation().location.getLatitude(), 1e-9);
    }

    @Test
    public void deniedPermissionLeavesTheLocationPending() throws Exception {
        // No permission is granted here, so setting up the activity requests it with code 7775.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals(7775, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial sets locationPending and sends a full change, so views can show the permission
        // text instead of results.
        activity.onRequestPermissionsResult(7775, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(model.locationPending);
        assertTrue(events.contains(ChangeDetail.eFullChange));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Cleared so the eFullChange checked next can only come from the granted result.
        events.clear();
        activity.onRequestPermissionsResult(7775, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(model.locationPending);
        assertTrue(events.contains(ChangeDetail.eFullChange));
    }

    @Test
    public void locationSwitchedOffAsksForTheSettingsAndARefusalShowsTheError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but location is switched off, so setup has to ask for the settings
        // screen instead of waiting for updates.
        shadowOf(locationManager).setLocationEnabled(false);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        idle();
        Intent resolution = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.getAction());
        // Cancelling the settings screen, reported under request code 7774, shows the
        // error_obtaining_location toast.
        activity.onActivityResult(7774, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.error_obtaining_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapLocationLayerFollowsTheOwnFix() {
        List<Location> dots = new ArrayList<>();
        // dots::add stands in for the map layer's listener; activation alone delivers nothing
        // because the model has no position yet.
        model.activate(dots::add);
        assertTrue(dots.isEmpty()); // no fix yet
        PlaceFix fix = new PlaceFix(location(52.52, 13.405, System.currentTimeMillis()), new PlaceAddress());
        model.setUserLocation(fix);
        // The layer receives the very Location object held by the PlaceFix, not a copy.
        assertSame(fix.location, dots.get(0));
        // After deactivate, the later position is not delivered, so the list stays at one element.
        model.deactivate();
        model.setUserLocation(new PlaceFix(location(52.53, 13.405, System.currentTimeMillis() + 10000), new PlaceAddress()));
        assertEquals(1, dots.size());
    }

    @Test
    public void compassTurnsTheSensorsIntoTheAzimuth() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(magnetic);
        shadowOf(sensorManager).addSensor(accelerometer);
        // Both sensors must be present in the sensor manager before registerSensors, which the
        // sensorsRegistered flag confirms.
        model.registerSensors();
        assertTrue(model.sensorsRegistered);
        // lying flat, the field pointing along the device's x axis: the top of the device points west
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        // An accelerometer reading alone produces no azimuth; the azimuth needs the magnetic
        // reading as well.
        assertTrue(events.isEmpty());
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{30, 0, -40}).build());
        // Gravity along z means the device lies flat, so the field's horizontal part is (30, 0)
        // and magnetic north lies along +x. The device's y axis is then 90° anticlockwise from
        // north, which is −π/2 radians, checked to within 1e-3.
        assertEquals(-Math.PI / 2, (Float) events.get(0), 1e-3);
    }
}
