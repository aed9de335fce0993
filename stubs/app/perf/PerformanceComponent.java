// Stand-in for Firebase Performance's component com.google.firebase.perf.FirebasePerformance (the
// library is not served): the factory in PerformanceInitializerProvider builds it from its seven parts, of
// which nothing is measured here.
package app.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import perfconfig.PerfConfigResolver;

public final class PerformanceComponent {
    public final FirebaseApp app;

    public PerformanceComponent(FirebaseApp app, com.google.firebase.inject.Provider<?> remoteConfigComponent,
                                FirebaseInstallationsApi installations, com.google.firebase.inject.Provider<?> transportFactory,
                                RemoteConfigManager remoteConfigManager, PerfConfigResolver configResolver,
                                SessionManager sessionManager) {
        this.app = app;
    }
}
