/*
 * Serves two unrelated uses through one set of untyped fields, chosen by constructor. The
 * seven-Provider constructor makes it a factory: each call to get resolves every stored provider
 * and builds a new PerformanceComponent from the results. The LocationSource constructor instead
 * makes it a state record for one source, holding empty lists, null locations and eUnknown
 * statuses. In that form the other provider fields are null and provider holds the LocationSource,
 * so calling get fails at its first cast.
 */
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

public final class PerformanceInitializerProvider implements Provider {

    /**
     * Holds the FirebaseApp provider in the factory form and the LocationSource itself in the
     * state form.
     */
    public final Object provider;
    public Object nativeProvider;
    public Object traceProvider;
    public Object mapper;
    public Object connectorFactory;
    public Object remoteConfigProvider;
    public Object sessionManagerProvider;

    /**
     * The data model's state of one location source (first constructor): its origin, its shown
     * places, the origin and places of the last fetch and the load status (the previous one is
     * kept in sessionManagerProvider).
     */
    public final Object locationSource;
    public Object location;
    public Object pois;
    public Object previousLocation;
    public Object allPois;
    /**
     * In the factory form this field stays null, as do location, pois, previousLocation and
     * allPois.
     */
    public Object configProvider;

    public PerformanceInitializerProvider(LocationSource locationSource2) {
        this.provider = locationSource2;
        this.locationSource = locationSource2;
        // A new state starts with no origin, two empty place lists and both statuses set to
        // eUnknown.
        this.location = null;
        this.pois = new ArrayList();
        this.previousLocation = null;
        this.allPois = new ArrayList();
        this.configProvider = LoadStatus.eUnknown;
        this.sessionManagerProvider = LoadStatus.eUnknown;
    }

    public PerformanceInitializerProvider(Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7, Provider provider8) {
        this.provider = provider2;
        this.nativeProvider = provider3;
        this.traceProvider = provider4;
        this.mapper = provider5;
        this.connectorFactory = provider6;
        this.remoteConfigProvider = provider7;
        this.sessionManagerProvider = provider8;
        // locationSource is final, so every constructor must assign it; the factory form sets it
        // to null.
        this.locationSource = null;
    }

    @Override
    public final Object get() {
        // Each call asks every provider again, so two calls can build two separate components. The
        // seven lookups all finish before the constructor runs, and a provider yielding the wrong
        // type throws ClassCastException here.
        final FirebaseApp app = (FirebaseApp) ((Provider) this.provider).get();
        // This value and wrapper are themselves providers and are passed on without being resolved
        // here.
        final com.google.firebase.inject.Provider nativeComponent = (com.google.firebase.inject.Provider) ((Provider) this.nativeProvider).get();
        final FirebaseInstallationsApi installations = (FirebaseInstallationsApi) ((Provider) this.traceProvider).get();
        final com.google.firebase.inject.Provider wrapper = (com.google.firebase.inject.Provider) ((Provider) this.mapper).get();
        final RemoteConfigManager remoteConfigManager = (RemoteConfigManager) ((Provider) this.connectorFactory).get();
        final PerfConfigResolver configResolver = (PerfConfigResolver) ((Provider) this.remoteConfigProvider).get();
        final SessionManager sessionManager = (SessionManager) ((Provider) this.sessionManagerProvider).get();
        return new PerformanceComponent(app, nativeComponent, installations, wrapper,
                remoteConfigManager, configResolver, sessionManager);
    }
}
