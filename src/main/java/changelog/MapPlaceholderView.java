package changelog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.device.ResourceUtils;
import de.alratia.pharmacylocator.R;
import logging.ErrorLogger;

/**
 * The change log: the version whose changes the user has seen, the installed version and the
 * view that lists the changes (res/raw/changelog.txt). On the first start the installed version
 * counts as seen, so the change log shows first after an update.
 */
public final class MapPlaceholderView {

    public final Context context;
    /** The version last seen, "" on the first start. */
    public final String storedVersion;
    public final String currentVersion;

    public MapPlaceholderView(Context context) {
        this.context = context;
        this.currentVersion = getCurrentVersion(context);
        this.storedVersion = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.changelog_version_key), "");
        if (storedVersion.isEmpty()) {
            storeCurrentVersion(context);
        }
    }

    public View createView() {
        TextView text = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(ResourceUtils.readRawResource(context, R.raw.changelog));
        ScrollView view = new ScrollView(context);
        view.addView(text);
        return view;
    }

    /** Marks the installed version's changes as seen. */
    public static void storeCurrentVersion(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.changelog_version_key), getCurrentVersion(context)).apply();
    }

    private static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.getInstance().log(e);
            return "";
        }
    }
}
