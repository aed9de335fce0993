/*
 * Builds the process-wide singletons when the application process starts. Each one is guarded by a
 * null check on its static instance field, so an existing object is kept. It then applies the
 * night-mode setting and initializes Places with the key from resources. The error logger is
 * created first, so the log-clearing step that follows can report its own failure through it.
 */
package de.alratia.osmlocator.base.app;

import androidx.appcompat.app.AppCompatDelegate;

import analytics.AnalyticsLogger;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import app.billing.BillingManager;

import com.google.android.libraries.places.api.Places;

import app.config.DataModel;

import connection.ConnectionMonitor;

import de.alratia.pharmacylocator.R;

import app.device.PackageNames;
import app.device.PreferenceUtils;

import app.icon.IconManager;

import java.io.IOException;

import logging.ErrorLogger;

import settings.Settings;

import consent.AppState;

public class OSMLocatorApplication extends Application {

    @Override
    final public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // The logcat buffer is cleared only when the error logger is first created. A failure to
        // run the command is logged and startup continues.
        if (ErrorLogger.instance == null) {
            ErrorLogger.instance = new ErrorLogger(context);
            // Clear the log buffer
            try {
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException e) {
                ErrorLogger.getInstance().logError(e);
            }
        }
        // The connection monitor is created only when PackageNames.isCashApp is true for this
        // context; otherwise its instance field is left as it was.
        if (PackageNames.isCashApp(context)) {
            if (ConnectionMonitor.instance == null) {
                ConnectionMonitor.instance = new ConnectionMonitor(context);
            }
        }
        if (AppState.instance == null) {
            AppState.instance = new AppState(context);
        }
        if (AnalyticsLogger.instance == null) {
            AnalyticsLogger.instance = new AnalyticsLogger(context);
        }
        if (DataModel.instance == null) {
            DataModel.instance = new DataModel(context);
        }
        if (BillingManager.instance == null) {
            BillingManager.instance = new BillingManager(context);
        }
        // The icon manager is also rebuilt when the stored one was made for a display density
        // other than the current one, so a density change yields a fresh instance.
        if (IconManager.instance == null || IconManager.instance.density != context.getResources().getDisplayMetrics().density) {
            IconManager.instance = new IconManager(context);
        }
        if (Settings.instance == null) {
            Settings.instance = new Settings(context);
        }
        // A watch always gets the fixed mode value. Other devices map the stored theme preference
        // through PreferenceUtils.getThemeId, or the default theme value when none is stored.
        AppCompatDelegate.setDefaultNightMode(PackageNames.isWatch(context) ?
                2 :
                PreferenceUtils.getThemeId(context, PreferenceManager.getDefaultSharedPreferences(context).getString(
                        context.getString(R.string.theme_key),
                        context.getString(R.string.value_theme_default))));
        Places.initialize(context, context.getString(R.string.places_api_key));
    } /* onCreate */

} /* OSMLocatorApplication */
