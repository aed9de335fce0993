package app.perf;

import com.google.firebase.FirebaseApp;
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
        final FirebaseApp app = FirebaseApp.getInstance();
        // The deleted-app check comes before the component lookup.
        // the lookup itself creates the component
        final PerformanceComponent perf = app.get(PerformanceComponent.class);
    }
}
