/*
 * Opens the place-details and wear-details activities for a fixed Place2 passed as a bundle extra.
 * The tests then check the views, the intents started by menu items and buttons, and the images
 * tab. The stub server is started once, before any test in the class runs. open() builds an
 * activity and idles the main looper. imagesOf() and waitFor() let the images test poll the tab's
 * fragment until loading ends, and findText() searches the view tree for a confirmation message.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;
import app.poi.PlaceSource;
import app.poi.map.MapillaryFragment;
import de.alratia.pharmacylocator.R;
import stubserver.StubServer;

/** The details screens, their menu and buttons, and the images tab. */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before the first test.
        StubServer.start();
    }

    static Place2 place(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        PlaceAddress address = new PlaceAddress("", "", "Alexanderplatz 1", "10178 Berlin", "");
        // The name, phone and website are fixed so that intent assertions can match them; distance
        // 250 and bearing 0 are given directly, not computed.
        return new Place2("Adler-Apotheke", new PlaceFix(location, address), 250, 0, "", "030 1234",
                "https://adler.example", 1, new Bundle(), new PlaceSource(2, "node", "42", new Bundle()),
                new ArrayList<>(), new ArrayList<>());
    }

    static <T extends Activity> T open(Class<T> screen, Place2 place) {
        // The place travels as a bundle under the "poi" extra, the same key the report intent
        // carries below.
        Intent intent = new Intent().putExtra("poi", Place2.toBundle(place));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of idling the main looper and then sleeping 25 ms, about five
        // seconds in all; the final assertion fails the test if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void detailsShowPlaceTabsAndOfferWebSearchOnce() {
        AppDetailsActivity activity = open(AppDetailsActivity.class, place(52.5219, 13.4132));
        View row = activity.findViewById(R.id.poiDetailsListItem);
        assertEquals("Adler-Apotheke", ((TextView) row.findViewById(R.id.listItemName)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.poiDetailsViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Images", pager.getAdapter().getPageTitle(1).toString());
        // web search is enabled in this build: it is a button, so the menu drops its item
        assertEquals(View.VISIBLE, activity.findViewById(R.id.poiDetailsWebSearchButton).getVisibility());
        // findItem returns null when the toolbar menu has no searchInWeb item.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchInWeb));

        // a place without website has no website button
        Place2 noWebsite = place(52.5219, 13.4132);
        // The website is cleared to an empty string, not null.
        noWebsite.website = "";
        activity = open(AppDetailsActivity.class, noWebsite);
        assertEquals(View.GONE, activity.findViewById(R.id.poiDetailsOpenWebsiteButton).getVisibility());
    }

    @Test
    public void menuAndButtonsSendIntentsWithThePlace() {
        AppDetailsActivity activity = open(AppDetailsActivity.class, place(52.5219, 13.4132));
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.navigateTo);
        // The navigation URI uses the place's latitude and longitude straight from its Location.
        assertEquals("google.navigation:q=52.5219,13.4132", shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.sendAddress);
        // Sending the address goes through a chooser; the ACTION_SEND intent itself is in its
        // EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Alexanderplatz 1"));

        activity.findViewById(R.id.poiDetailsWebSearchButton).performClick();
        Intent search = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The query begins with the place name and a comma; the rest is not checked.
        assertTrue(search.getStringExtra("query").startsWith("Adler-Apotheke, "));

        activity.findViewById(R.id.poiDetailsOpenWebsiteButton).performClick();
        assertEquals("https://adler.example", shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.reportErroneous);
        ShadowActivity.IntentForResult report = shadow.getNextStartedActivityForResult();
        assertEquals(ReportErroneousActivity.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(7776, report.requestCode);
        // Round-tripping through Place2.fromBundle shows that the place itself is passed to the
        // report screen.
        assertEquals("Adler-Apotheke", Place2.fromBundle(report.intent.getBundleExtra("poi")).name);

        // a sent report comes back with RESULT_OK and is confirmed
        shadow.receiveResult(report.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // findText ignores visibility, unlike MainScreenTest.shows.
        assertNotNull(findText(activity.findViewById(R.id.poiDetailsCoordLayout),
                activity.getString(R.string.report_successful)));
    }

    @Test
    public void imagesTabShowsNearestImageOrEmptyView() throws Exception {
        // Alexanderplatz: two stub images share its tile, the second is the nearer one
        MapillaryFragment images = imagesOf(open(AppDetailsActivity.class, place(52.5219, 13.4132)));
        // The progress bar going away marks the end of loading, whether or not an image was found.
        waitFor(() -> images.requireView().findViewById(R.id.mapillaryProgressBar).getVisibility() == View.GONE);
        WebView webView = images.requireView().findViewById(R.id.mapillaryWebView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        String page = shadowOf(webView).getLastLoadData().data;
        // The page is the data from the web view's last loadData call; it also serves as the
        // assertion message for diagnosis.
        assertTrue(page, page.contains("1000000000000002") && page.contains("stand-in-token"));

        // Munich: no stub image in its tile
        MapillaryFragment none = imagesOf(open(AppDetailsActivity.class, place(48.1374, 11.5755)));
        waitFor(() -> none.requireView().findViewById(R.id.mapillaryProgressBar).getVisibility() == View.GONE);
        // When no image is found, the empty view is shown.
        assertEquals(View.VISIBLE, none.requireView().findViewById(R.id.mapillaryEmptyView).getVisibility());
    }

    @Test
    public void wearDetailsShowOnMapAndDirections() {
        WearDetailsActivity activity = open(WearDetailsActivity.class, place(52.5219, 13.4132));
        // The wear screen's header holds a fixed title string, not the place name.
        assertEquals(activity.getString(R.string.detail_activity_title),
                ((TextView) activity.findViewById(R.id.poiDetailsHeader)).getText().toString());
        activity.findViewById(R.id.poiDetailsFABShowOnMap).performClick();
        assertEquals("geo:52.5219,13.4132", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.poiDetailsFABDirections).performClick();
        assertEquals("google.navigation:q=52.5219,13.4132", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static MapillaryFragment imagesOf(AppDetailsActivity activity) {
        // Returns the first MapillaryFragment among those added to the activity's own fragment
        // manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapillaryFragment) {
                return (MapillaryFragment) fragment;
            }
        }
        throw new AssertionError("no images tab");
    }

    static View findText(View view, String text) {
        // Searches depth-first and returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
