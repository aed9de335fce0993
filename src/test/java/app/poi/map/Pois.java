/*
 * Builds test places and drives the main screen under Robolectric. place() makes Place2 values
 * whose distance and bearing are measured from a fixed origin. load() puts these places into the
 * DataModel singleton's user-location state and notifies its listeners. start() opens the main
 * activity, and fragment() picks out one of its fragments. Each step that changes state ends by
 * idling the main looper, so posted UI work has run before a test asserts.
 */
package app.poi.map;

import de.alratia.osmlocator.base.activities.MainScreenTest;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import app.config.DataModel;
import app.poi.ChangeDetail;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;
import de.alratia.osmlocator.base.activities.AppMainActivity;

/** Test data for the list and map pages: an origin in Berlin and places around it, nearest first. */
public final class Pois {
    /**
     * The origin serves two roles: it is the device location set by load(), and the point from
     * which each place's distance and bearing are measured.
     */
    public static final double LAT = 52.52, LON = 13.405;

    public static Location location(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    public static Place2 place(String name, double lat, double lon) {
        Location l = location(lat, lon);
        Location origin = location(LAT, LON);
        // Distance is in metres and bearing in degrees, both computed by Location from the origin;
        // the street and city are the same for every place.
        return new Place2(name, new PlaceFix(l, new PlaceAddress("", "", "Hauptstraße 1", "Berlin", "de")),
                origin.distanceTo(l), origin.bearingTo(l), "", "", "", 1, new Bundle(),
                new PlaceSource(1, "", "", new Bundle()), new ArrayList<>(), new ArrayList<>());
    }

    /** The device's location and the places loaded for it, as after a finished load. */
    @SuppressWarnings("unchecked")
    public static void load(Place2... places) {
        DataModel dm = DataModel.getInstance();
        dm.userLocationState.location = new PlaceFix(location(LAT, LON), new PlaceAddress());
        // The list is refilled in place rather than replaced, so anything already holding it sees
        // the new places; the unchecked cast throws ClassCastException if the model's list is not
        // an ArrayList.
        ArrayList<Place2> pois = (ArrayList<Place2>) dm.userLocationState.pois;
        pois.clear();
        for (Place2 p : places) {
            pois.add(p);
        }
        // A full-change notification makes listeners refresh, and the idle lets their posted work
        // finish before load() returns.
        dm.notifyListeners(ChangeDetail.eFullChange);
        idle();
    }

    public static Place2[] three() {
        // These lie roughly 130 m, 650 m and 880 m from the origin, in that order.
        return new Place2[] { place("Rathaus-Apotheke", 52.521, 13.406), place("Spree-Apotheke", 52.524, 13.398),
                place("Löwen", 52.515, 13.395) };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AppMainActivity start() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static <T> T fragment(AppMainActivity activity, Class<T> type) {
        // Returns the first match among the fragments currently added to the activity, and throws
        // rather than returning null, so a test fails right at the lookup.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The app's singletons outlive a test in this JVM; a new process starts without them. */
    public static void newProcess() throws InterruptedException {
        new MainScreenTest().newProcess();
    }
}
