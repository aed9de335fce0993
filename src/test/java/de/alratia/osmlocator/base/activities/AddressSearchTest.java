/*
 * Tests address search on the main activity with the platform geocoder replaced by
 * GeocoderAnswers. Each test sets that class's static answer list and latch before a search, and
 * the @After method resets them. Helpers open the main screen in address-search state with the
 * search view expanded, read its text field, and check whether the activity's geocoding task has
 * finished. Tests then type, pick suggestions, use voice input, rotate during a search and cancel
 * it. They also exercise the share, search-here and report menu items and the distance formatter.
 * Geocoding runs as an AsyncTask, so tests poll with MainScreenTest.waitFor, which idles the main
 * looper between checks.
 */
package de.alratia.osmlocator.base.activities;

import static de.alratia.osmlocator.base.activities.MainScreenTest.start;
import static de.alratia.osmlocator.base.activities.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.config.DataModel;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;
import app.poi.map.PoiMapFragment2;
import de.alratia.pharmacylocator.R;
import format.DistanceFormatter;

/** Address search, and the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AddressSearchTest.GeocoderAnswers.class, AddressSearchTest.RealFilter.class})
public class AddressSearchTest {

    /** Filters on their own thread, as on a device (Robolectric's filter runs on the calling thread). */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    /** The device's geocoder: answers every address with the places the test gives, once released. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Returned for every name lookup; it is empty by default, so a test that sets nothing gets
         * no match.
         */
        static List<Address> answers = Collections.emptyList();
        /**
         * Starts at count zero, so await returns at once; a test that swaps in a latch of count
         * one keeps each name lookup blocked until it is counted down.
         */
        static CountDownLatch release = new CountDownLatch(0);

        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent() report true under the test runner.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws InterruptedException {
            // Blocks whichever thread performs the lookup until release reaches zero, then hands
            // back the current answers.
            release.await();
            return answers;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookups from coordinates always find nothing.
            return Collections.emptyList();
        }
    }

    @After
    public void newProcess() throws InterruptedException {
        // Runs the shared teardown first, then restores the default empty answer list for the next
        // test.
        new MainScreenTest().newProcess();
        GeocoderAnswers.answers = Collections.emptyList();
        // Counting down lets a lookup still waiting on a count-one latch return, so its thread can
        // end; on a latch already at zero it does nothing.
        GeocoderAnswers.release.countDown();
    }

    static Address place(double latitude, double longitude, String city) {
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(city);
        return address;
    }

    static AppMainActivity startAtAddress() {
        AppMainActivity activity = start();
        // Switching the model to search-location state and idling lets the activity react before
        // the action view is expanded; MainScreenTest shows the search item is hidden in the
        // near-location state.
        DataModel.getInstance().setState(LocationSource.eSearchLocation);
        shadowOf(Looper.getMainLooper()).idle();
        activity.searchMenuItem.expandActionView();
        return activity;
    }

    static AutoCompleteTextView input(AppMainActivity activity) {
        return activity.searchMenuItem.getActionView().findViewById(R.id.searchTextView);
    }

    static boolean finished(AppMainActivity activity) {
        // Reads the status of the task the activity currently holds, so it is meaningful only
        // after a search has been started.
        return activity.geocodingTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Test
    public void suggestionsFromTheGazetteerAndChoosingOneSearchesThere() throws Exception {
        AppMainActivity activity = startAtAddress();
        AutoCompleteTextView input = input(activity);
        input.setText("Ber");
        AppMainActivity.AutocompleteAdapter adapter = (AppMainActivity.AutocompleteAdapter) input.getAdapter();
        // Suggestions arrive asynchronously; predictions stays null until the adapter has
        // published a result.
        waitFor(() -> adapter.predictions != null);
        assertEquals(Arrays.asList("Berlin, Germany", "Alexanderplatz, Berlin, Germany", "Bern, Switzerland"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
        assertEquals(3, adapter.getCount());

        View row = adapter.getView(0, null, new FrameLayout(activity));
        // Tapping a row's icon only copies the suggestion into the text field; tapping the row's
        // text layout, below, starts the search.
        row.findViewById(R.id.autoCompleteImageView).performClick();
        assertEquals("Berlin, Germany", input.getText().toString());

        // The answers must be set before the click, because the lookup reads them when it runs.
        GeocoderAnswers.answers = Collections.singletonList(place(52.52, 13.405, "Berlin"));
        row.findViewById(R.id.autoCompleteTextViewLinearLayout).performClick();
        waitFor(() -> finished(activity));
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("At address", activity.getSupportActionBar().getTitle());
        // The subtitle is "Berlin", the locality of the returned address, rather than the chosen
        // suggestion "Berlin, Germany".
        assertEquals("Berlin", activity.getSupportActionBar().getSubtitle());
        assertEquals(52.52, DataModel.getInstance().getUserLocation().location.getLatitude(), 1e-9);
    }

    @Test
    public void unknownAddressTellsTheUserAndKeepsTheSearch() throws Exception {
        AppMainActivity activity = startAtAddress();
        // With the default empty answer list, the lookup matches nothing.
        activity.searchAddress("Atlantis");
        waitFor(() -> finished(activity));
        assertEquals(activity.getString(R.string.address_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A failed search leaves no user location set.
        assertNull(DataModel.getInstance().getUserLocation());
    }

    @Test
    public void voiceInputThenKeyboardAndGoButtonSearchTheText() {
        ComponentName recognizer = new ComponentName("speech", "speech.Recognizer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity for ACTION_RECOGNIZE_SPEECH gives the system a recognizer to
        // resolve, which the voice-icon assertion below expects.
        packages.addActivityIfNotPresent(recognizer);
        packages.addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        AppMainActivity activity = startAtAddress();
        ImageView button = activity.searchMenuItem.getActionView().findViewById(R.id.goVoiceCombinedButton);
        assertEquals(R.drawable.ic_menu_voice_search, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        // This is the request code the activity uses for voice input; the result below is
        // delivered under it.
        assertEquals(7771, voice.requestCode);
        assertEquals("Say an address", voice.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // Of the two recognised strings only the first, Hamburg, goes into the text field, and
        // once there is text the button shows the go icon.
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hamburg", "Homburg"))));
        AutoCompleteTextView input = input(activity);
        assertEquals("Hamburg", input.getText().toString());
        assertEquals(R.drawable.ic_menu_go, shadowOf(button.getDrawable()).getCreatedFromResId());

        // A search action from the keyboard starts geocoding the field's text and collapses the
        // search view.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Hamburg", activity.geocodingTask.address);
        assertFalse(activity.searchMenuItem.isActionViewExpanded());

        activity.searchMenuItem.expandActionView();
        input.setText("Köln");
        // With text present, the same button now starts a search instead of voice input.
        button.performClick();
        assertEquals("Köln", activity.geocodingTask.address);
    }

    @Test
    public void runningSearchRestartsAfterRotationAndCancelStopsIt() {
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        GeocoderAnswers.answers = Collections.singletonList(place(53.55, 9.99, "Hamburg"));
        // The new latch keeps the lookup blocked, so the task is still running when the activity
        // is recreated.
        GeocoderAnswers.release = new CountDownLatch(1); // the geocoder takes its time
        controller.get().startGeocoding("Hamburg");
        // After recreation, the new activity instance holds a geocoding task for the same address.
        controller.recreate();
        AppMainActivity activity = controller.get();
        // The task is saved before cancelling, because cancelling clears the activity's field.
        AsyncTask<?, ?, ?> task = activity.geocodingTask;
        assertEquals("Hamburg", activity.geocodingTask.address);

        // Cancelling the progress dialog cancels the running task; the idle lets the resulting
        // main-thread work run before the asserts.
        activity.progressDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertNull(activity.geocodingTask);
        assertNull(DataModel.getInstance().searchLocationState.location);
    }

    @Test
    public void shareListsEveryPlaceWithItsDistance() {
        AppMainActivity activity = startAtAddress();
        DataModel model = DataModel.getInstance();
        ArrayList<Place2> places = new ArrayList<>();
        for (String name : new String[]{"Apotheke am Markt", "Linden-Apotheke"}) {
            Location location = new Location("test");
            location.setLatitude(52.521);
            location.setLongitude(13.41);
            // Distances are places.size() * 1500 + 120 at the time each place is added: 120 m for
            // the first place and 1620 m for the second.
            places.add(new Place2(name, new PlaceFix(location, new PlaceAddress("Markt", "1", "10178", "Berlin", "de")),
                    places.size() * 1500 + 120, 0f, "", "", "", 1, new Bundle(), new PlaceSource(5, "", "default", new Bundle()),
                    new ArrayList<>(), new ArrayList<>()));
        }
        Location origin = new Location("test");
        origin.setLatitude(52.52);
        origin.setLongitude(13.405);
        // The city and coordinates of this search origin open the shared text.
        model.searchLocationState.location = new PlaceFix(origin, new PlaceAddress("", "", "", "Berlin", "de"));
        model.searchLocationState.pois = places;

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Share starts a chooser, and the text is in the intent carried as its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Searched address\nBerlin\nCoordinates:\n52.52 / 13.405\n\n"));
        for (Place2 place : places) {
            // Each entry is the place's toString, then its distance as DistanceFormatter renders
            // it, then a blank line.
            assertTrue(text, text.contains(place + "\nDistance: " + DistanceFormatter.formatDistance(activity, place.distance) + "\n\n"));
        }
        assertTrue(text.endsWith("Sent with Pharmacy Locator\n"));
    }

    @Test
    public void searchHereMakesTheMapCentreTheSearchLocationOnce() throws Exception {
        AppMainActivity activity = start();
        PoiMapFragment2 mapFragment = null;
        // The loop keeps the last PoiMapFragment2 found; if none exists, the next line throws
        // NullPointerException.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PoiMapFragment2) {
                mapFragment = (PoiMapFragment2) fragment;
            }
        }
        GoogleMap map = mapFragment.googleMap;
        // After this menu item, the next camera move becomes the search location and switches the
        // source; the later move to 50, 8 leaves the latitude at 48.1374.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.searchHere));
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.1374, 11.5755)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationSource.eSearchLocation, DataModel.getInstance().state.source);
        assertEquals(48.1374, DataModel.getInstance().getUserLocation().location.getLatitude(), 1e-6);

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50.0, 8.0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.1374, DataModel.getInstance().getUserLocation().location.getLatitude(), 1e-6);
    }

    @Test
    public void reportMissingOpensTheReportAndASentReportIsConfirmed() {
        AppMainActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reportMissing));
        ShadowActivity.IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReportMissingActivity.class.getName(), report.intent.getComponent().getClassName());
        // This is the request code under which the result below is delivered.
        assertEquals(7777, report.requestCode);
        // RESULT_OK with no data is enough to show the success message.
        shadowOf(activity).receiveResult(report.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainScreenTest.shows(activity.findViewById(R.id.mainCoordLayout), activity.getString(R.string.report_successful)));
    }

    @Test
    public void distancesFollowTheUnitSetting() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With the US locale, the "default" unit setting yields feet and miles below.
        Locale.setDefault(Locale.US);
        prefs.edit().putString("unit_of_length", "km").commit();
        // In km mode, distances under a kilometre show whole metres, and 1234 m is rounded to one
        // decimal as 1.2 km.
        assertEquals("850 m", DistanceFormatter.formatDistance(context, 850));
        assertEquals("1.2 km", DistanceFormatter.formatDistance(context, 1234));
        assertEquals("12 m", DistanceFormatter.formatAccuracy(context, 12f));
        prefs.edit().putString("unit_of_length", "default").commit(); // United States: miles
        // 100 m / 0.3048 = 328.08 ft, shown as "328 ft"; 3218.688 m is exactly 2 × 1609.344 m,
        // shown as "2.0 mi"; 12 m is 39.37 ft, shown as "39 ft".
        assertEquals("328 ft", DistanceFormatter.formatDistance(context, 100));
        assertEquals("2.0 mi", DistanceFormatter.formatDistance(context, 3218.688));
        assertEquals("39 ft", DistanceFormatter.formatAccuracy(context, 12f));
    }
}
