/*
 * Wraps the FirebaseAnalytics instance for a context; getInstance returns the static field
 * unchanged, so it stays null until something assigns it.
 */
package analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the app's analytics instance. Created once by OSMLocatorApplication.
 */
public final class AnalyticsLogger {

    public static AnalyticsLogger instance;

    public final FirebaseAnalytics analytics;

    public AnalyticsLogger(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsLogger getInstance() {
        return instance;
    }
}
