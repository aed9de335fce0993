/*
 * Drives DataModel end to end. Each test sets a user fix, waits until the model's userLocationTask
 * is null, and checks the loaded places and the events a listener records: data changes, location
 * sources and server states. setUp starts the StubServer and replaces the static BillingManager
 * and DataModel instances, so each test begins from a new model. Some tests reroute the server's
 * overpass paths to force failures, buy pro through the billing client, or shadow Geocoder for
 * reverse lookups. Others check the merge rule directly or round-trip a place through a Bundle.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.billing.BillingManager;
import app.poi.ChangeDetail;
import app.poi.LoadStatus;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.ServerState;
import de.alratia.pharmacylocator.R;
import stubserver.StubServer;

/** The POI load around the own location from the stub server's OSM data (servers 1-3), and what follows it. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPoiLoadTest {

    /**
     * The names the default load must return, nearest first; capsTheListAtTheMaxCount expects its
     * first five.
     */
    static final List<String> WITHIN_10_KM = Arrays.asList("Apotheke am Fernsehturm", "Rathaus-Apotheke", "Hackesche Apotheke",
            "Spree-Apotheke", "Stadtapotheken GmbH", "Apotheke im Kaufhaus", "Pharmacy", "Apotheke Friedrichshain",
            "Tiergarten-Apotheke", "Apotheke Neukölln", "Apotheke Pankow", "Apotheke Rosenthal");

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in arrival order. count uses Collections.frequency, so an event is
     * counted by equals, once per time it was reported.
     */
    final List<Object> events = new ArrayList<>();
    DataModel model;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BillingManager.instance = new BillingManager(app); // unpaid, whatever an earlier test bought
        // Assigning the static instance as well makes code that reads DataModel.instance use this
        // model.
        model = DataModel.instance = new DataModel(app);
        model.listeners.add(new DataModelListener() {
            public void onDataChanged(ChangeDetail change) { events.add(change); }
            public void onOrientationChanged(float azimuth) { }
            public void onSourceChanged(LocationSource source) { events.add(source); }
            public void onStateChanged(ServerState state) { events.add(state); }
        });
    }

    /**
     * Static, so fix times keep rising across tests in one run. Each call adds 10000 ms before
     * use, so the first fix is 10 s after the class loaded and the next 20 s.
     */
    static long clock = System.currentTimeMillis();

    /** A fix 10 s after the one before, so that DataModel takes it as better. */
    static PlaceFix fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The same 10 m accuracy for every fix leaves the newer time as the only difference
        // between two fixes.
        location.setAccuracy(10);
        location.setTime(clock += 10000);
        return new PlaceFix(location, new PlaceAddress());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep, about 10 s of sleeping. Each round runs
        // main-looper work posted by background tasks, and the final assert fails the test if done
        // never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    List<String> loadAt(double lat, double lon) throws InterruptedException {
        model.setUserLocation(fix(lat, lon));
        // A null task is taken as the end of the load, so the names read next are the finished
        // list.
        await(() -> model.userLocationTask == null);
        List<String> names = new ArrayList<>();
        for (Place2 place : model.getPois()) {
            names.add(place.name);
        }
        return names;
    }

    int count(Object event) {
        return Collections.frequency(events, event);
    }

    @Test
    public void listsThePharmaciesWithinTheRadiusNearestFirst() throws Exception {
        assertEquals(WITHIN_10_KM, loadAt(52.52, 13.405));
        List<Place2> pois = model.getPois();
        // Each distance is checked against the one before it, which proves ascending order in a
        // single pass.
        for (int i = 1; i < pois.size(); i++) {
            assertTrue(pois.get(i - 1).distance <= pois.get(i).distance);
        }
        // Checking only the last distance suffices because the list is sorted: every place lies
        // within 10000 m.
        assertTrue(pois.get(pois.size() - 1).distance < 10000);
        Place2 first = pois.get(0);
        assertEquals("Panoramastraße 1\n10178 Berlin", first.fix.address.toString());
        assertEquals("Mo-Fr 08:00-20:00; Sa 09:00-18:00", first.phone);
        assertEquals(2, first.category); // wheelchair yes
        assertEquals("pharmacy", first.source.iconKey);
        assertEquals("Mo-Fr 08:00-18:30", pois.get(1).phone); // written leniently in the data
        assertEquals(52.5245, pois.get(2).fix.location.getLatitude(), 1e-6); // the way's centre
        assertEquals(LoadStatus.eOK, model.currentState().configProvider);
        // A single eStarted means one fetch; no eSwitchedServer because the first server answered.
        assertEquals(1, count(ServerState.eStarted));
        assertTrue(count(ServerState.eRunning) > 0);
        assertEquals(0, count(ServerState.eSwitchedServer));
        assertTrue(events.contains(LocationSource.eUserLocation));
    }

    @Test
    public void capsTheListAtTheMaxCount() throws Exception {
        // The max count is stored as a string preference; "5" cuts the list to the five nearest
        // names.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.max_count_key), "5").commit();
        assertEquals(WITHIN_10_KM.subList(0, 5), loadAt(52.52, 13.405));
    }

    @Test
    public void reusesTheFetchForASmallMoveAndFetchesAgainAfterAFarOne() throws Exception {
        loadAt(52.52, 13.405);
        List<String> near = loadAt(52.5215, 13.408); // 270 m: same places, sorted anew, no new fetch
        assertEquals(1, count(ServerState.eStarted));
        assertEquals("Apotheke am Fernsehturm", near.get(0));
        List<String> far = loadAt(52.4, 13.07); // 26 km away: fetched again
        assertEquals(2, count(ServerState.eStarted));
        assertEquals(Collections.singletonList("Apotheke Potsdam"), far);
    }

    @Test
    public void switchesServerWhenOneFailsAndReportsTheErrorWhenAllFail() throws Exception {
        // HttpServer routes a request to the longest matching path prefix, so these contexts take
        // over servers 1 and 2 for this test.
        HttpServer server = StubServer.start();
        server.createContext("/overpass/1/", exchange -> { // a broken answer: not OSM XML
            byte[] body = "<html><body>busy</body>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/overpass/2/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        try {
            assertEquals(WITHIN_10_KM, loadAt(52.52, 13.405));
            // Server 1's unparsable answer and server 2's 503 each cause one switch; server 3
            // still answers, so the full list arrives.
            assertEquals(2, count(ServerState.eSwitchedServer));

            server.createContext("/overpass/3/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            // A new model is made because the old one would reuse its fetch for the same position,
            // and no server would be asked.
            model = DataModel.instance = new DataModel(app);
            model.listeners.add(new DataModelListener() {
                public void onDataChanged(ChangeDetail change) { }
                public void onOrientationChanged(float azimuth) { }
                public void onSourceChanged(LocationSource source) { events.add(source); }
                public void onStateChanged(ServerState state) { events.add(state); }
            });
            // Cleared so the counts below cover only the second load.
            events.clear();
            // With all three servers failing the list is empty and the state is a network error,
            // after two switches.
            assertTrue(loadAt(52.52, 13.405).isEmpty());
            assertEquals(LoadStatus.eNetworkError, model.currentState().configProvider);
            assertEquals(2, count(ServerState.eSwitchedServer));
            assertTrue(events.contains(LocationSource.eUserLocation));
        } finally {
            server.removeContext("/overpass/1/");
            server.removeContext("/overpass/2/");
            try {
                server.removeContext("/overpass/3/");
            } catch (IllegalArgumentException notAdded) {
                // the first part failed before
            }
        }
    }

    @Test
    public void mergeDropsPlacesWithin50MetresOfAnother() {
        // One degree of latitude is about 111 km, so 0.00027 is about 30 m and 0.00054 about 60 m
        // north of the OSM place. Only the 30 m one falls within 50 m and is dropped.
        ArrayList<Place2> dst = new ArrayList<>(Collections.singletonList(place("OSM", 52.52, 13.405)));
        ArrayList<Place2> src = new ArrayList<>(Arrays.asList(place("30 m", 52.52027, 13.405), place("60 m", 52.52054, 13.405)));
        DataModel.PoiLoadTask.mergeLists(dst, src);
        assertEquals("[OSM, 60 m]", Arrays.toString(dst.stream().map(p -> p.name).toArray()));
    }

    static Place2 place(String name, double lat, double lon) {
        // A minimal place: only the name and the position matter to the merge, and the distance is
        // left at 0.
        return new Place2(name, fix(lat, lon), 0, 0, "", "", "", 1, new android.os.Bundle(),
                new app.poi.PlaceSource(3, "", "", new android.os.Bundle()), new ArrayList<>(), new ArrayList<>());
    }

    @Test
    public void proAddsThePlacesSearchWithoutTheDuplicates() throws Exception {
        // Idled first so the manager's initial store query ends before the test purchase is added.
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.addTestPurchase(app, new Purchase("{\"productIds\":[\"" + app.getString(R.string.iab_sku)
                + "\"],\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"token-pro\"}", ""));
        // Purchase state 1, already acknowledged, is expected to bring the level to 2 once the
        // store reports it.
        await(() -> BillingManager.getInstance().getFeatureLevel() == 2);
        List<String> names = loadAt(52.52, 13.405);
        // only the Places search knows the station's pharmacy; its other hits lie on OSM places
        assertEquals(WITHIN_10_KM.size() + 1, names.size());
        assertTrue(names.contains("Apotheke am Hauptbahnhof"));
    }

    /** The device's geocoder, answering every position with one address. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.GERMANY);
            address.setThoroughfare("Karl-Liebknecht-Straße");
            address.setSubThoroughfare("5");
            address.setPostalCode("10178");
            address.setLocality("Berlin");
            address.setCountryCode("DE");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void reverseLookupFillsTheOwnAndThePlacesAddressesAndCachesThem() throws Exception {
        loadAt(52.52, 13.405);
        // Index 3 is Spree-Apotheke in WITHIN_10_KM order; await polls until its own lookup has
        // filled the address.
        Place2 spree = model.getPois().get(3); // no address in the data
        await(() -> !spree.fix.address.isIncomplete());
        assertEquals("Karl-Liebknecht-Straße 5\n10178 Berlin", model.getUserLocation().address.toString());
        assertEquals("DE", model.getUserLocation().address.postcode);
        assertTrue(events.contains(ChangeDetail.eDetailsChange));
        // The cache key is street_key followed by the latitude and the longitude as decimal
        // strings, so this entry's key ends in 52.5213.405.
        assertEquals("Karl-Liebknecht-Straße", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.street_key) + 52.52 + 13.405, ""));

        // a newer fix within 100 m keeps the address, flagged, until its own lookup ends
        PlaceFix moved = fix(52.5205, 13.405);
        // 0.0005 degrees north is about 56 m, within the 100 m the comment above names.
        model.setUserLocation(moved);
        assertTrue(moved.address.flagged);
        assertEquals("Karl-Liebknecht-Straße", moved.address.title);
        await(() -> !moved.address.flagged);
    }

    @Test
    public void placeSurvivesTheBundle() throws Exception {
        loadAt(52.52, 13.405);
        Place2 place = model.getPois().get(0);
        place.history.add(new app.poi.LocationFix("stop", fix(52.5, 13.4).location));
        ArrayList<Location> route = new ArrayList<>(Arrays.asList(fix(52.5, 13.4).location, fix(52.6, 13.5).location));
        place.routes.add(route);
        // The round trip through toBundle and fromBundle is compared by toString. History and
        // routes are checked one by one below.
        Place2 copy = Place2.fromBundle(Place2.toBundle(place));
        assertEquals(place.toString(), copy.toString());
        assertEquals("stop", copy.history.get(0).provider);
        assertEquals(13.5, copy.routes.get(0).get(1).getLongitude(), 1e-9);
    }
}
