package app.perf;

import appcore.CoreApp;
import appstate.AppStateTracker;
import perflog.PerfLogger;

/**
 * Looks up the performance component when the app state tracker calls back.
 */
public final class PerformanceInitCallback implements AppStateTracker.AppStartCallback {

    @Override
    public final void onAppStart() {
        // Reading the static field initializes the PerformanceComponent class before the lookup.
        final PerfLogger logger = PerformanceComponent.logger;
        final CoreApp app = CoreApp.getInstance();
        // The deleted-app check comes before the component lookup.
        app.checkNotDeleted();
        // the lookup itself creates the component
        final PerformanceComponent perf = (PerformanceComponent) app.components.get(PerformanceComponent.class);
    }
}
