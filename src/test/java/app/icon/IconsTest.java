/*
 * Tests the icon configuration from download to use. A download task fetches the XML from the stub
 * server into the app's files directory. The parser turns that XML into PlaceStyle entries.
 * IconManager then picks each place's icon from those entries. All tests share the IconManager
 * singleton and its entries list, so each test either waits for a download to fill the list or
 * clears it first. The after-test hook hands cleanup to Pois.newProcess, which the list and map
 * tests also call.
 */
package app.icon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.device.PackageNames;
import app.poi.Place2;
import app.poi.PlaceStyle;
import app.poi.map.Pois;
import parser.IconConfigParser;
import stubserver.StubServer;

/** The icon config (fetched, parsed) and the icon each place gets. */
@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    /**
     * The application Robolectric creates for the test; its files directory is where the saved
     * iconconfig.xml is checked.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test because the tests change the shared IconManager entries and default
     * preferences.
     */
    @After
    public void newProcess() throws InterruptedException {
        Pois.newProcess();
    }

    /**
     * Parses an in-memory UTF-8 string with the parser built for format version 3; a document
     * declaring version 4 is refused with an IOException, as the parser test checks.
     */
    static ArrayList<PlaceStyle> parse(String xml) throws IOException {
        return new IconConfigParser(3).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void configIsFetchedFromTheServerAndUsed() throws Exception {
        StubServer.start();
        IconManager icons = IconManager.getInstance();
        // execute returns at once and the download runs in the background, so nothing below may
        // assume it has finished.
        icons.new ConfigDownloadTask().execute();
        File saved = new File(app.getFilesDir(), "iconconfig.xml");
        // Polls up to 200 times with 50 ms sleeps, so for about 10 seconds, stopping early once
        // two entries exist; each round idles the main looper so anything the task posted there
        // runs.
        for (int i = 0; i < 200 && icons.entries.size() < 2; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.exists());
        assertEquals(2, icons.entries.size());
        assertEquals("A", icons.entries.get(1).first.iconSpec.letter);
    }

    @Test
    public void aDownloadThatBreaksOffKeepsTheSavedConfig() throws Exception {
        // The server handle is kept so that a failing handler can be installed on it after the
        // first good download.
        HttpServer server = StubServer.start();
        IconManager icons = IconManager.getInstance();
        // get blocks up to 10 seconds, so a complete config is saved before the broken download
        // starts; its bytes are the reference the later check compares against.
        icons.new ConfigDownloadTask().execute().get(10, TimeUnit.SECONDS);
        File saved = new File(app.getFilesDir(), "iconconfig.xml");
        byte[] good = Files.readAllBytes(saved.toPath());
        String path = "/iconconfig/" + PackageNames.getAppName(app) + "-iconconfig.xml";
        server.createContext(path, exchange -> { // the connection drops after the first bytes
            // A length of 0 asks for a chunked body, so the client cannot tell from a length
            // header that only 40 bytes arrive before the exception ends the exchange.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Arrays.copyOf(good, 40));
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        // The finally block removes the failing handler even if get times out or throws, so later
        // requests to the server see its normal response.
        try {
            icons.new ConfigDownloadTask().execute().get(10, TimeUnit.SECONDS);
        } finally {
            server.removeContext(path);
        }
        // Runs whatever the failed task posted to the main thread before the file and entries are
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The file must be byte for byte the earlier good config: a truncated download may not
        // replace it, and the two entries parsed from it stay loaded.
        assertArrayEquals(good, Files.readAllBytes(saved.toPath()));
        assertEquals(2, icons.entries.size());
    }

    @Test
    public void parserKeepsTheOrderSkipsBadEntriesAndRefusesNewerFormats() throws Exception {
        // Of the four entries, the second lacks a name and the third has a secondaryFraction of 2,
        // and both are dropped. That leaves A and the fourth entry in document order. The color
        // #ff0000 comes back as 0xffff0000, so a six-digit color gets full alpha.
        ArrayList<PlaceStyle> styles = parse("<iconconfig version=\"3\"><icon country=\"de\" name=\"a\" text=\"A\" color=\"#ff0000\"/>"
                + "<icon country=\"de\" text=\"B\" color=\"#00ff00\"/>" // no name
                + "<icon country=\"de\" name=\"c\" text=\"C\" color=\"#0000ff\" secondaryColor=\"#ffffff\" secondaryFraction=\"2\"/>"
                + "<icon country=\"\" name=\"\" text=\"D\" color=\"#123456\" secondaryColor=\"#ffffff\" secondaryFraction=\"0.25\"/></iconconfig>");
        assertEquals(2, styles.size());
        assertEquals("A", styles.get(0).iconSpec.letter);
        assertEquals(0xffff0000, styles.get(0).iconSpec.fillColor);
        assertEquals(0.25f, styles.get(1).iconSpec.secondaryFraction, 0f);
        try {
            parse("<iconconfig version=\"4\"><icon country=\"\" name=\"\" text=\"A\" color=\"#ff0000\"/></iconconfig>");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void eachPlaceGetsItsIconUnlessGenericIconsAreChosen() throws Exception {
        IconManager icons = IconManager.getInstance();
        // Cleared so that the single entry parsed below is the only one a place can match.
        icons.entries.clear();
        // Each parsed style is paired with a PlaceIcon built from two nulls, since only the
        // style's spec is read by the assertions below.
        for (PlaceStyle s : parse("<iconconfig><icon country=\"^de$\" name=\"Spree\" text=\"S\" color=\"#ff0000\"/></iconconfig>")) {
            icons.entries.add(new android.util.Pair<>(s, new app.poi.PlaceIcon(null, null)));
        }
        Place2 spree = Pois.place("Spree-Apotheke", 52.524, 13.398);
        Place2 other = Pois.place("Löwen", 52.515, 13.395);

        // The Spree place gets the configured letter S; Löwen matches no entry, so its icon is
        // generated from the first letter of its name.
        assertEquals("S", ((IconDrawable) icons.getIcon(spree).drawable).spec.letter);
        IconDrawable generated = (IconDrawable) icons.getIcon(other).drawable;
        assertEquals("L", generated.spec.letter);
        // the pin is a bitmap of the drawn circle, 32 dp wide
        int px = Math.round(32 * app.getResources().getDisplayMetrics().density);
        assertEquals(px, icons.getIcon(other).bitmap.getWidth());
        // The same PlaceIcon object comes back for repeated calls, so icons are cached per place
        // rather than rebuilt.
        assertSame(icons.getIcon(other), icons.getIcon(other));

        // commit writes synchronously, so the next getIcon call already sees use_generic_icons set
        // to false and returns IconManager's defaultIcon even for the configured place.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_generic_icons", false).commit();
        assertSame(icons.defaultIcon, icons.getIcon(spree));
    }
}
