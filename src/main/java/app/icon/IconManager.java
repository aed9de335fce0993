/*
 * Supplies places with a list drawable and a map-pin bitmap. Depending on a user preference, it
 * uses either per-source bundled resources with a default icon, or style rules from an XML config
 * whose patterns match postcode and name. When no rule matches, it falls back to generated letter
 * icons cached per name. The config is read at construction from a saved download or a bundled
 * asset, then a background task fetches a newer copy, stores it and reloads it, which may notify
 * DataModel listeners.
 */
package app.icon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.google.android.gms.internal.ads.sx0;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.poi.ChangeDetail;
import app.poi.IconStyle;
import app.poi.Place2;
import app.poi.PlaceIcon;
import app.poi.PlaceStyle;

import de.alratia.pharmacylocator.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import parser.IconConfigParser;

import app.device.PackageNames;
import app.config.DataModel;

import androidx.appcompat.content.res.AppCompatResources;
import logging.ErrorLogger;

public final class IconManager{

    public final PlaceIcon defaultIcon;
    public final Context context;
    /**
     * Each rule's style paired with its icons; icons start null and are filled on first match, and
     * name-based fallback entries are appended at the end.
     */
    public final ArrayList<Pair<PlaceStyle, PlaceIcon>> entries = new ArrayList<>();
    public final float density;

    @SuppressLint("StaticFieldLeak")
    public static IconManager instance;

    /**
     * The config is loaded synchronously first so rules are usable at once; the download only
     * replaces it later.
     */
    public IconManager(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        Drawable drawableDefault = AppCompatResources.getDrawable(context, R.drawable.icon_list_default);
        Bitmap bitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pin_default);
        this.defaultIcon = new PlaceIcon(drawableDefault, bitmapDefault);

        loadConfig();

        new ConfigDownloadTask().execute();
    }

    /**
     * Throws instead of creating an instance, so the static field must be assigned beforehand.
     */
    public static IconManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException(
                    "IconManager.initInstance() must be called before IconManager.getInstance()");
        }
        return instance;
    }

    @SuppressLint("DiscouragedApi")
    public final PlaceIcon getIcon(Place2 pd) {
        // When generic icons are off, icons come from drawables named after pd.source.iconKey, but
        // only in packages whose name contains aroundme; all other packages get defaultIcon.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.use_generic_icons_key),
                        context.getResources().getBoolean(R.bool.use_generic_icons_default_val))) {
            if (context.getPackageName().contains("aroundme")) {
                try {
                    // getIdentifier returns 0 for a missing name; getDrawable then throws
                    // NotFoundException, which is reported, and the default icon is returned.
                    int drawableResIdList = context.getResources().getIdentifier(
                            "icon_list_" + pd.source.iconKey, "drawable", context.getPackageName());
                    int drawableResIdPin = context.getResources().getIdentifier(
                            "icon_pin_" + pd.source.iconKey, "drawable", context.getPackageName());

                    Drawable d = AppCompatResources.getDrawable(context, drawableResIdList);
                    Bitmap b = BitmapFactory.decodeResource(context.getResources(), drawableResIdPin);

                    return new PlaceIcon(d, b);

                } catch (Resources.NotFoundException e) {
                    ErrorLogger.getInstance().report(e);
                }
            }
            return defaultIcon;
        }

        // The first match wins, so config order sets precedence. The postcode is tested against
        // the first pattern and the name against the second, and generated fallback entries are
        // tried last.
        for (Pair<PlaceStyle, PlaceIcon> e : entries) {
            if (((Pattern) e.first.foregroundSpec.a).matcher(pd.fix.address.postcode).find()
                    && ((Pattern) e.first.foregroundSpec.b).matcher(pd.name).find()) {
                // Icons are created lazily; both are rebuilt if either is missing
                if (e.second.drawable == null || e.second.bitmap == null) {
                    Drawable listIcon = new LetterIcon(context, e.first.iconSpec);
                    Drawable d = new CircleIcon(context, e.first.iconSpec);
                    // The pin bitmap takes the circle icon's intrinsic size and is rendered once;
                    // the list uses a separate letter drawable.
                    Bitmap b = Bitmap.createBitmap(
                            d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    d.draw(new Canvas(b));
                    e.second.drawable = listIcon;
                    e.second.bitmap = b;
                }
                return e.second;
            }
        }

        // No rule matched, so a fallback is built from a match-anything postcode pattern and this
        // exact name, quoted so regex characters in it are literal.
        sx0 pd2 = new sx0(".*", "^" + Pattern.quote(pd.name) + "$");
        String letter = "";
        // An empty name gets an empty letter instead of failing in substring.
        if (!pd.name.isEmpty()) {
            letter = pd.name.substring(0, 1).toUpperCase(Locale.getDefault());
        }
        // The colour is picked by name hash so a name always gets the same palette colour, e.g.
        // hash -7 with a palette of 5 gives index 2; a secondary colour of 0 means no overlay.
        IconStyle spec = new IconStyle(letter,
                NameColors.PALETTE[Math.abs(pd.name.hashCode()) % NameColors.PALETTE.length],
                Color.WHITE, 0, 0.5f);
        Drawable listIcon = new LetterIcon(context, spec);
        Drawable d = new CircleIcon(context, spec);
        Bitmap b = Bitmap.createBitmap(
                d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        PlaceIcon icon = new PlaceIcon(listIcon, b);
        PlaceStyle pos = new PlaceStyle(pd2, spec);
        // Caching the entry lets later calls for the same name hit the loop above, until
        // loadConfig clears entries.
        entries.add(new Pair<>(pos, icon));
        return icon;
    }

    public final void loadConfig(){
        Context context = this.context;
        try {
            ArrayList<PlaceStyle> configList = new ArrayList<>();
            // A downloaded config in app storage takes precedence over the bundled asset; with
            // neither, the list stays empty and all rules are dropped.
            if (new File(context.getFilesDir() + File.separator + "iconconfig.xml").exists()) {
                File file = new File(context.getFilesDir() + File.separator + "iconconfig.xml");
                configList = new IconConfigParser(3).parse(new FileInputStream(file));
            } else if (Arrays.asList(context.getAssets().list("")).contains("iconconfig.xml")) {
                configList = new IconConfigParser(3).parse(context.getAssets().open("iconconfig.xml"));
            }
            // Clearing also discards name-based fallback entries, so their icons are regenerated
            // on next use.
            entries.clear();
            for (PlaceStyle s : configList) {
                entries.add(new Pair<>(s, new PlaceIcon(null, null)));
            }
            DataModel m = DataModel.getInstance();
            // Listeners get a full-change notice only when no location or search task is running.
            if (m.userLocationTask == null && m.searchTask == null){
                m.notifyListeners(ChangeDetail.eFullChange);
            }
        } catch (IOException e) {
            ErrorLogger.getInstance().report(e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class ConfigDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            Context context = IconManager.this.context;
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            OutputStream out = null;

            try {
                try {
                    URL url = new URL(context.getString(R.string.icon_config_base_url)
                            + PackageNames.getAppName(context) + "-iconconfig.xml");
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    in = new BufferedInputStream(urlConnection.getInputStream());
                } catch (IOException e) {
                    // Config not reachable: keep the current one without reporting
                    return null;
                }
                // Written beside the saved config, which it replaces only once complete
                File downloaded = new File(context.getFilesDir(), "iconconfig.xml.tmp");
                out = new FileOutputStream(downloaded);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                // Closed before the rename so every byte is written when the file takes the config
                // name.
                out.close();
                downloaded.renameTo(new File(context.getFilesDir(), "iconconfig.xml"));
            } catch (Exception e) {
                ErrorLogger.getInstance().report(e);
            } finally {
                try {
                    if (in != null) in.close();
                    if (urlConnection != null) urlConnection.disconnect();
                    if (out != null) out.close();
                } catch (IOException e) {
                    ErrorLogger.getInstance().log(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Runs whether or not the download succeeded; without a new file it just rereads the
            // current config.
            loadConfig();
        }
    }
}
