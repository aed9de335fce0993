/*
 * Starts the app's launcher activity in Robolectric against the stub servers and a simulated GPS
 * fix, then records what the first screen shows. The fix is fed repeatedly while the main looper
 * advances, until DataModel has places or 30 seconds pass. After a short settling phase the
 * visible texts are printed and the window is drawn into a PNG. The geocoder is served by
 * GazetteerGeocoder through the Config shadow.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.config.DataModel;
import stubserver.StubServer;

/**
 * The start: does the host's and the device's part only. Starts the stub servers, lets Robolectric start the app's
 * launcher activity from its manifest, gives the device the location -Dlat= -Dlon=, runs the main looper until the
 * first POI load has finished, prints the visible texts and writes target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dlat=52.5200 -Dlon=13.4050
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GazetteerGeocoder.class)
public class StartApp {

    /** The servers run before the app process starts, as on a real network. */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so the app may use either provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Without -Dlat and -Dlon the fix defaults to 52.5200, 13.4050.
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "52.5200")));
        location.setLongitude(Double.parseDouble(System.getProperty("lon", "13.4050")));
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed-realtime stamp are set to now, so the fix is current
        // on either clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's launch intent, so the test follows
        // whatever activity the app declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        long end = System.currentTimeMillis() + 30000;
        // Each round re-sends the fix, advances the looper 500 ms and sleeps 200 ms for background
        // threads; after 30 s without places it goes on anyway.
        while (System.currentTimeMillis() < end && DataModel.getInstance().getPois().isEmpty()) {
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(200);
        }
        // Ten more rounds, about 5 s of looper time, let the address lookup and list updates
        // started by the load finish.
        for (int i = 0; i < 10; i++) { // let the address lookup and the list settle
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A size of at least 1 keeps createBitmap from failing if the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        // The server is stopped only when the run gets this far; an exception above leaves it
        // running.
        StubServer.stop();
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Non-empty texts are printed depth-first in child order, roughly top to bottom as laid
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
