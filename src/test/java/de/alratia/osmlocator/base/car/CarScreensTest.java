/*
 * Plays the car host against the app's car service over the library's binder interfaces.
 * bindAsHost runs a fixed order: start the stub server, grant location, mark the app debuggable,
 * create and bind the service, then send handshake, create, start and resume, each through call(),
 * and finally feed a device location. call() gives the app an Answer, runs the main looper and
 * demands that the app answered. template() waits for the place load in DataModel before asking
 * the app manager for the current template. Because FakeHost reports a content limit of 3, lists
 * are capped at three rows, and it records redraw requests and started intents for the tests to
 * check.
 */
package de.alratia.osmlocator.base.car;

import de.alratia.osmlocator.base.activities.MainScreenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spanned;

import androidx.car.app.CarAppService;
import androidx.car.app.FailureResponse;
import androidx.car.app.HandshakeInfo;
import androidx.car.app.IAppHost;
import androidx.car.app.IAppManager;
import androidx.car.app.ICarApp;
import androidx.car.app.ICarHost;
import androidx.car.app.IOnDoneCallback;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.ISurfaceCallback;
import androidx.car.app.constraints.IConstraintHost;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.Item;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.TemplateWrapper;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.serialization.BundlerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.DataModel;
import stubserver.StubServer;

/**
 * The Android Auto screens, run as the car host runs them. The test is the host: it binds
 * AppMainService, creates the session and asks for the templates over the library's binder
 * interfaces; the places come from the stub server around the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    /**
     * The Robolectric application; its info flags and permissions are changed in bindAsHost before
     * the service is created.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final FakeHost host = new FakeHost();
    /**
     * The app side of the binder connection, set by bindAsHost and used for every host call.
     */
    ICarApp carApp;
    AppMainService service;

    /** The host side: counts redraw requests, answers the list limit and records started apps. */
    static final class FakeHost extends ICarHost.Stub {
        /**
         * Incremented on each invalidate; the refresh test compares the count before and after its
         * click.
         */
        int invalidations;
        /**
         * Holds the last intent passed to startCarApp; the navigation test reads its action and
         * data.
         */
        Intent started;
        final IAppHost.Stub appHost = new IAppHost.Stub() {
            @Override public void invalidate() { invalidations++; }
            @Override public void showToast(CharSequence text, int duration) { }
            @Override public void setSurfaceCallback(ISurfaceCallback callback) { }
            @Override public void sendLocation(Location location) { }
            @Override public void showAlert(Bundleable alert) { }
            @Override public void dismissAlert(int id) { }
            @Override public Bundleable openMicrophone(Bundleable request) { return null; }
        };
        final IConstraintHost.Stub constraintHost = new IConstraintHost.Stub() {
            // Every list type gets a limit of 3, which is why the first template has exactly three
            // rows.
            @Override public int getContentLimit(int type) { return 3; }
            @Override public boolean isAppDrivenRefreshEnabled() { return false; }
        };

        @Override public void startCarApp(Intent intent) { started = intent; }
        @Override public IBinder getHost(String type) {
            // The app asks for its host services by type; "app" and "constraints" are served, any
            // other type gets null.
            return "app".equals(type) ? appHost : "constraints".equals(type) ? constraintHost : null;
        }
        @Override public void finish() { }
    }

    /** An answer of the app to one host call. */
    static final class Answer extends IOnDoneCallback.Stub implements OnDoneCallback {
        /**
         * The unwrapped payload of a successful answer, which may be null; done marks that an
         * answer came at all.
         */
        Object value;
        boolean done;

        @Override public void onSuccess(Bundleable response) {
            try {
                value = response == null ? null : response.get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            done = true;
        }

        @Override public void onFailure(Bundleable failure) {
            try {
                // Any failure answer from the app fails the test with the stack trace the app
                // sent; if it cannot be unbundled, the bundling error fails it instead.
                throw new AssertionError(((FailureResponse) failure.get()).getStackTrace());
            } catch (BundlerException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void bindAsHost() throws Exception {
        StubServer.start();
        // Granted before the service exists, so the session can read the location from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A debug build, as run on the desktop head unit: the service accepts any host.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        service = Robolectric.setupService(AppMainService.class);
        // Binding with the car app service action returns the binder that is wrapped as ICarApp
        // for all further host calls.
        carApp = ICarApp.Stub.asInterface(service.onBind(new Intent(CarAppService.SERVICE_INTERFACE)));
        // Tells the app the handshake is done, naming this package as host with host API level 2.
        call(a -> carApp.onHandshakeCompleted(Bundleable.create(new HandshakeInfo(app.getPackageName(), 2)), a));
        // Hands the app the fake host; the configuration is a copy of the application's current
        // one.
        call(a -> carApp.onAppCreate(host, new Intent(), new Configuration(app.getResources().getConfiguration()), a));
        call(a -> carApp.onAppStart(a));
        call(a -> carApp.onAppResume(a));
        // The first fix needs no offset; later fixes pass a positive one to count as newer.
        moveDevice(52.52, 13.405, 0);
    }

    /** The app's singletons outlive a test in this JVM; a new process starts without them. */
    @After
    public void newProcess() throws InterruptedException {
        new MainScreenTest().newProcess();
    }

    interface HostCall {
        void run(Answer answer) throws Exception;
    }

    /**
     * The looper is idled after the call because the app answers on the main thread; an answer
     * that arrives only later fails the done check.
     */
    static Object call(HostCall call) throws Exception {
        Answer answer = new Answer();
        call.run(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.done);
        return answer.value;
    }

    /**
     * A new fix of the device, as the car screen's location manager sees it; later is in ms, so
     * that the app takes it as newer than the last one.
     */
    void moveDevice(double lat, double lon, long later) {
        // The location manager is taken from the session's car context, the one the car screen
        // listens to.
        LocationManager locationManager = (LocationManager) service.getCurrentSession().getCarContext().getSystemService(Application.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis() + later);
        // The provider is enabled first, since a simulated fix from a disabled provider is not
        // delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Waits for the places around the device's location, then asks for the template. */
    Template template() throws Exception {
        // Polls up to 200 times every 50 ms, about 10 s, until no location task runs and places
        // exist; if that never happens the template is requested anyway and the assertions show
        // the state.
        for (int i = 0; i < 200 && (DataModel.getInstance().userLocationTask != null || !DataModel.getInstance().hasPois()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The "app" manager is the binder that serves the current template.
        IAppManager appManager = IAppManager.Stub.asInterface((IBinder) call(a -> carApp.getManager("app", a)));
        // getTemplate takes the callback only, so the method reference fits HostCall with the
        // Answer as that callback.
        return ((TemplateWrapper) call(appManager::getTemplate)).getTemplate();
    }

    static List<Row> rows(Template template) {
        List<Row> rows = new ArrayList<>();
        // The cast fails if the current screen is not a place list, for example while a details
        // pane is shown.
        for (Item item : ((PlaceListMapTemplate) template).getItemList().getItems()) {
            rows.add((Row) item);
        }
        return rows;
    }

    static String text(CarText text) {
        return text.toCharSequence().toString();
    }

    /** The distance that the row's DistanceSpan shows, in km. */
    static double distance(Row row) {
        Spanned text = (Spanned) row.getTexts().get(0).toCharSequence();
        // Reads the first DistanceSpan at the start of the row's first text line.
        return text.getSpans(0, 1, DistanceSpan.class)[0].getDistance().getDisplayDistance();
    }

    @Test
    public void firstTemplateListsNearestPlacesWithDistancesUpToHostLimit() throws Exception {
        List<Row> rows = rows(template());
        assertEquals(3, rows.size());
        assertEquals("Apotheke am Fernsehturm", text(rows.get(0).getTitle()));
        // Rows must be sorted by distance, nearest first.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(distance(rows.get(i - 1)) <= distance(rows.get(i)));
        }
        assertTrue(distance(rows.get(0)) < 0.5);
        assertTrue(text(rows.get(0).getTexts().get(0)).contains("Panoramastraße"));
    }

    @Test
    public void rowClickShowsDetailsPaneAndNavigates() throws Exception {
        Row first = rows(template()).get(0);
        // The click reaches the app through the row's delegate; the app then pushes the details
        // screen, which template() returns.
        call(a -> first.getOnClickDelegate().sendClick(a));
        PaneTemplate pane = (PaneTemplate) template();
        assertEquals(text(first.getTitle()), text(pane.getTitle()));
        Row address = pane.getPane().getRows().get(0);
        assertTrue(text(address.getTexts().get(0)).contains("Panoramastraße"));

        Action navigate = pane.getPane().getActions().get(0);
        call(a -> navigate.getOnClickDelegate().sendClick(a));
        // The navigation action must hand the host a NAVIGATE intent with a geo URI for the place.
        assertEquals("androidx.car.app.action.NAVIGATE", host.started.getAction());
        assertTrue(host.started.getDataString().startsWith("geo:52.52"));
    }

    @Test
    public void refreshMovesListToNewDeviceLocation() throws Exception {
        Template before = template();
        // The new fix is 5000 ms later than now, so the app takes it as newer than the first one.
        moveDevice(52.6130, 13.4050, 5000);
        // Snapshot taken before the refresh, so only invalidations caused by the click count.
        int invalidations = host.invalidations;
        // The refresh action is expected first in the list template's action strip.
        Action refresh = ((PlaceListMapTemplate) before).getActionStrip().getActions().get(0);
        call(a -> refresh.getOnClickDelegate().sendClick(a));
        List<Row> rows = rows(template());
        assertTrue(host.invalidations > invalidations);
        assertEquals("Apotheke Blankenfelde", text(rows.get(0).getTitle()));
        assertNotNull(((PlaceListMapTemplate) template()).getAnchor());
    }
}
