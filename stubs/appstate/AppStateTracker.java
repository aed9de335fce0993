// Stand-in for Firebase Performance's com.google.firebase.perf.application.AppStateMonitor (the
// library is not served): watches activities and tells the start callbacks when the first activity
// of a cold start is resumed.
package appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AppStateTracker implements Application.ActivityLifecycleCallbacks {
    private static final AppStateTracker INSTANCE = new AppStateTracker();

    public boolean registeredForLifecycle;
    private final List<AppStartCallback> startCallbacks = new ArrayList<>();
    private boolean started;

    public interface AppStartCallback {
        void onAppStart();
    }

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void addAppStartCallback(AppStartCallback callback) {
        startCallbacks.add(callback);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        List<AppStartCallback> callbacks;
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            callbacks = new ArrayList<>(startCallbacks);
            startCallbacks.clear();
        }
        for (AppStartCallback callback : callbacks) {
            callback.onAppStart();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
