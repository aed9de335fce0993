/*
 * Drives the two report screens through their forms in Robolectric and checks what reaches the
 * stub server. Each test fills the e-mail field, picks a reason or moves the map, and watches the
 * send menu item switch on only when the form is complete. It then clicks send and reads the
 * single file the server wrote into the test's temporary folder. Before each test, startReceiver
 * points the server's report directory at that folder and starts the server, so received() sees
 * only the current test's report.
 */
package de.alratia.osmlocator.base.activities;

import static de.alratia.osmlocator.base.activities.DetailsScreenTest.open;
import static de.alratia.osmlocator.base.activities.DetailsScreenTest.place;
import static de.alratia.osmlocator.base.activities.DetailsScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.location.ReportBaseActivity;
import app.poi.Place2;
import de.alratia.pharmacylocator.R;
import stubserver.StubServer;

/** Reports of erroneous and missing places reach the report receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public TemporaryFolder reports = new TemporaryFolder();

    @Before
    public void startReceiver() throws Exception {
        // The report directory is set before the server starts; the rule gives every test a new
        // empty folder, so earlier reports never show up here.
        System.setProperty("stubserver.reports", reports.getRoot().getPath());
        StubServer.start();
    }

    static boolean sendEnabled(ReportBaseActivity activity) {
        // Running the pending main-looper work first lets the activity react to the latest text or
        // selection change before the enabled state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.sendMenuItem.isEnabled();
    }

    /**
     * Sets the text directly, so the form's text listeners decide the send state just as they
     * would for typed input.
     */
    static void type(ReportBaseActivity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    String received() throws Exception {
        // Exactly one file is expected: one successful send writes one report, and zero or several
        // files fail the assertion.
        File[] files = reports.getRoot().listFiles();
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void erroneousReportNeedsEmailAndReasonAndReachesReceiver() throws Exception {
        // The report is later expected to carry these coordinates as "52.5219,13.4132".
        ReportErroneousActivity activity = open(ReportErroneousActivity.class, place(52.5219, 13.4132));
        assertFalse(sendEnabled(activity));
        // With an invalid address, picking a reason must still leave send disabled.
        type(activity, R.id.emailTextField, "no-mail");
        AutoCompleteTextView reasons = activity.findViewById(R.id.reasonsACTV);
        // Calls the reason list's click listener as a tap on entry 3 would; the report must then
        // name DUPLICATE as both category and reason.
        reasons.getOnItemClickListener().onItemClick(null, null, 3, 3);
        assertFalse(sendEnabled(activity));
        type(activity, R.id.emailTextField, "anna@example.org");
        assertTrue(sendEnabled(activity));
        type(activity, R.id.commentTextField, "closed since May");

        shadowOf(activity).clickMenuItem(R.id.send_report);
        // Sending runs off the main thread, so the test waits until the activity finishes before
        // checking the result code.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String report = received();
        assertTrue(report, report.startsWith("app: pharmacylocator\ncategory: DUPLICATE\n"));
        assertTrue(report, report.contains("anna@example.org") && report.contains("Reason: DUPLICATE")
                && report.contains("closed since May") && report.contains("Adler-Apotheke")
                && report.contains("52.5219,13.4132") && report.contains("OverpassAPI / node / 42"));
    }

    @Test
    public void chosenReasonSurvivesRecreation() {
        // setup() takes the activity through create, start and resume, with the place passed as a
        // bundle under the "poi" extra.
        ActivityController<ReportErroneousActivity> controller = Robolectric.buildActivity(ReportErroneousActivity.class,
                new Intent().putExtra("poi", Place2.toBundle(place(52.5219, 13.4132)))).setup();
        ((AutoCompleteTextView) controller.get().findViewById(R.id.reasonsACTV)).getOnItemClickListener()
                .onItemClick(null, null, 4, 4);
        // Recreation mimics a configuration change, so the chosen entry 4 must come back from
        // saved state.
        ReportErroneousActivity recreated = controller.recreate().get();
        // The e-mail is typed only after recreation, so send can be enabled only if the restored
        // reason counts as chosen.
        type(recreated, R.id.emailTextField, "anna@example.org");
        assertEquals(4, recreated.selectedIndex);
        assertTrue(sendEnabled(recreated));
    }

    @Test
    public void missingReportNeedsMovedMapAndSendsItsCentre() throws Exception {
        // Started without a place, so the report's position must come from the map.
        ReportMissingActivity activity = Robolectric.buildActivity(ReportMissingActivity.class).setup().get();
        type(activity, R.id.emailTextField, "anna@example.org");
        // An e-mail alone is not enough; send stays disabled until the map has moved.
        assertFalse(sendEnabled(activity));
        // Centres the map on 52.5, 13.25 at zoom 15; the report must then contain "Position:
        // 52.5,13.25".
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.25), 15));
        assertTrue(sendEnabled(activity));

        shadowOf(activity).clickMenuItem(R.id.send_report);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String report = received();
        assertTrue(report, report.startsWith("app: pharmacylocator\ncategory: MISSING\n")
                && report.contains("Reason: MISSING") && report.contains("Position: 52.5,13.25"));
    }

    @Test
    public void reportWithReceiverDownTellsUserAndKeepsForm() throws Exception {
        ReportMissingActivity activity = Robolectric.buildActivity(ReportMissingActivity.class).setup().get();
        type(activity, R.id.emailTextField, "anna@example.org");
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.25), 15));
        // With the receiver down the send fails; the finally block restarts it even when the wait
        // below throws.
        StubServer.stop();
        try {
            shadowOf(activity).clickMenuItem(R.id.send_report);
            // Any toast ends the wait; its text is checked after the server is up again.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            StubServer.start();
        }
        assertEquals(activity.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
        // The activity must stay open so the filled-in form is not lost.
        assertFalse(activity.isFinishing());
    }
}
