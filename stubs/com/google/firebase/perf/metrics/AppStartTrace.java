// Stand-in for Firebase Performance's AppStartTrace (the library is not served): notes when the
// first activity is created, and whether the app was started from the background before that.
package com.google.firebase.perf.metrics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

public final class AppStartTrace implements Application.ActivityLifecycleCallbacks {
    private static final AppStartTrace INSTANCE = new AppStartTrace();

    private boolean registered;
    private long onCreateTime = -1;
    private boolean startedFromBackground;

    public static AppStartTrace getInstance() {
        return INSTANCE;
    }

    public synchronized void registerActivityLifecycleCallbacks(Context context) {
        Context appContext = context.getApplicationContext();
        if (!registered && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /** Runs after start-up work: no activity created by then means a start from the background. */
    public static final class StartFromBackgroundRunnable implements Runnable {
        private final AppStartTrace trace;

        public StartFromBackgroundRunnable(AppStartTrace trace) {
            this.trace = trace;
        }

        @Override
        public void run() {
            synchronized (trace) {
                if (trace.onCreateTime < 0) {
                    trace.startedFromBackground = true;
                }
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (onCreateTime < 0 && !startedFromBackground) {
            onCreateTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
