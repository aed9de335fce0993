package app.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import app.poi.LoadStatus;
import app.poi.LocationSource;
import perfconfig.PerfConfigResolver;

import java.util.ArrayList;

import javax.inject.Provider;

/**
 * Fields are plain Objects so one class can hold the values of either constructor.
 */
public final class PerformanceInitializerProvider implements Provider {

    public final Object locationSource;
    public Object location;
    public Object pois;
    public Object previousLocation;
    public Object allPois;
    public Object configProvider;
    public Object sessionManagerProvider;

    /**
     * This constructor stores the LocationSource and fills the other fields with null, empty lists
     * or LoadStatus.eUnknown.
     */
    public PerformanceInitializerProvider(LocationSource locationSource2) {
        this.locationSource = locationSource2;
        this.location = null;
        this.pois = new ArrayList();
        this.previousLocation = null;
        this.allPois = new ArrayList();
        this.configProvider = LoadStatus.eUnknown;
        this.sessionManagerProvider = LoadStatus.eUnknown;
    }

    /**
     * Each argument goes to one field in order, and get() resolves the fields in this same order.
     */
    public PerformanceInitializerProvider(Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7, Provider provider8) {
        this.locationSource = provider2;
        this.location = provider3;
        this.pois = provider4;
        this.previousLocation = provider5;
        this.allPois = provider6;
        this.configProvider = provider7;
        this.sessionManagerProvider = provider8;
    }

    /**
     * Every call resolves all seven providers and builds a new PerformanceComponent, so no
     * instance is cached here. Each field is cast to Provider, and the argument order matches the
     * PerformanceComponent constructor.
     */
    @Override
    public final Object get() {
        final FirebaseApp app = (FirebaseApp) ((Provider) this.locationSource).get();
        final com.google.firebase.inject.Provider nativeComponent = (com.google.firebase.inject.Provider) ((Provider) this.location).get();
        final FirebaseInstallationsApi installations = (FirebaseInstallationsApi) ((Provider) this.pois).get();
        final com.google.firebase.inject.Provider wrapper = (com.google.firebase.inject.Provider) ((Provider) this.previousLocation).get();
        final RemoteConfigManager remoteConfigManager = (RemoteConfigManager) ((Provider) this.allPois).get();
        final PerfConfigResolver configResolver = (PerfConfigResolver) ((Provider) this.configProvider).get();
        final SessionManager sessionManager = (SessionManager) ((Provider) this.sessionManagerProvider).get();
        return new PerformanceComponent(app, nativeComponent, installations, wrapper,
                remoteConfigManager, configResolver, sessionManager);
    }
}
