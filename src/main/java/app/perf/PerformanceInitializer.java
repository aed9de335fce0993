/*
 * Sets up the performance library against a CoreApp, entirely in the constructor. It switches
 * logcat output by the context's debug flag and gives the config resolver's device cache the
 * context. It registers the AppStateTracker singleton for activity lifecycle callbacks at most
 * once and adds a start callback. It traces the app start when a start timestamp is given, and
 * starts gauge collection in the SessionManager.
 */
package app.perf;

import android.app.Application;
import android.content.Context;

import appcore.CoreApp;
import appcore.StartTimestamp;
import appstate.AppStateTracker;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import java.util.concurrent.Executor;

import perfconfig.PerfConfigResolver;
import perfutil.ContextUtils;

/**
 * Initializes the Firebase Performance library.
 */
public final class PerformanceInitializer {

    /**
     * Constructor.
     * @param app The Firebase app.
     * @param diskLayer Start timestamp; the app start is traced only if present.
     * @param background Executor for background tasks.
     */
    public PerformanceInitializer(final CoreApp app, final StartTimestamp diskLayer,
                                  final Executor background) {
        app.checkNotDeleted();
        final Context ctx = app.applicationContext;

        final PerfConfigResolver config = PerfConfigResolver.getInstance();

        boolean isEnabled = ContextUtils.isDebugLoggingEnabled(ctx);
        // logger is a static field of PerfConfigResolver, so this flag applies to every user of
        // that logger, not just this instance.
        PerfConfigResolver.logger.logcatEnabled = isEnabled;
        config.deviceCache.setContext(ctx);

        // Register the state tracker for activity lifecycle callbacks only once.
        final AppStateTracker appMonitor = AppStateTracker.getInstance();
        final Context ctx2;
        // Synchronizing on the tracker makes the check and the set of registeredForLifecycle one
        // step, so two initializers cannot both register it.
        synchronized (appMonitor) {
            if (!appMonitor.registeredForLifecycle) {
                ctx2 = ctx.getApplicationContext();
                // If the application context is not an Application, nothing is registered and the
                // flag stays false, so a later initializer tries again.
                if (ctx2 instanceof Application) {
                    ((Application) ctx2).registerActivityLifecycleCallbacks(appMonitor);
                    appMonitor.registeredForLifecycle = true;
                }
            }
        }
        // Unlike the registration, this runs on every construction, so each initializer adds one
        // more PerformanceInitCallback.
        appMonitor.addAppStartCallback(new PerformanceInitCallback());

        // A null timestamp skips the start trace. Otherwise the trace instance gets the context on
        // this thread, and a task built from it goes to the background executor.
        if (diskLayer != null) {
            final AppStartTrace appStartTrace = AppStartTrace.f();
            appStartTrace.m(ctx);
            background.execute(new AppStartTrace.b_2(appStartTrace));
        }

        final SessionManager appStateMonitor = SessionManager.getInstance();
        appStateMonitor.initializeGaugeCollection();
    }
}
