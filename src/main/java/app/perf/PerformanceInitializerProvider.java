package app.perf;

import com.google.android.gms.internal.ads.fc0;
import com.google.android.gms.internal.ads.ke0;
import com.google.android.gms.internal.ads.qs1;
import com.google.android.gms.internal.ads.sa_2;
import com.google.android.gms.internal.ads.ta_2;
import com.google.android.gms.internal.ads.w4_2;
import com.google.android.gms.internal.ads.wh1;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import app.poi.LoadStatus;
import app.poi.LocationSource;
import appcore.CoreApp;
import deferred.ComponentProvider;
import installations.InstallationIdProvider;
import perfconfig.PerfConfigResolver;

import java.util.ArrayList;

import javax.inject.Provider;

/**
 * Fields are plain Objects so one class can hold the values of either constructor.
 */
public final class PerformanceInitializerProvider implements Provider {

    public final Object provider;
    public Object nativeProvider;
    public Object traceProvider;
    public Object mapper;
    public Object connectorFactory;
    public Object remoteConfigProvider;
    public Object sessionManagerProvider;

    /**
     * This constructor stores the LocationSource and fills the other fields with null, empty lists
     * or LoadStatus.eUnknown.
     */
    public PerformanceInitializerProvider(LocationSource locationSource2) {
        this.provider = locationSource2;
        this.nativeProvider = null;
        this.traceProvider = new ArrayList();
        this.mapper = null;
        this.connectorFactory = new ArrayList();
        this.remoteConfigProvider = LoadStatus.eUnknown;
        this.sessionManagerProvider = LoadStatus.eUnknown;
    }

    /**
     * Each argument goes to one field in order, and get() resolves the fields in this same order.
     */
    public PerformanceInitializerProvider(qs1 provider2, w4_2 provider3, sa_2 provider4, ke0 provider5, wh1 provider6, fc0 provider7, ta_2 provider8) {
        this.provider = provider2;
        this.nativeProvider = provider3;
        this.traceProvider = provider4;
        this.mapper = provider5;
        this.connectorFactory = provider6;
        this.remoteConfigProvider = provider7;
        this.sessionManagerProvider = provider8;
    }

    /**
     * Every call resolves all seven providers and builds a new PerformanceComponent, so no
     * instance is cached here. Each field is cast to Provider, and the argument order matches the
     * PerformanceComponent constructor.
     */
    @Override
    public final Object get() {
        final CoreApp app = (CoreApp) ((Provider) this.provider).get();
        final ComponentProvider nativeComponent = (ComponentProvider) ((Provider) this.nativeProvider).get();
        final InstallationIdProvider installations = (InstallationIdProvider) ((Provider) this.traceProvider).get();
        final ComponentProvider wrapper = (ComponentProvider) ((Provider) this.mapper).get();
        final RemoteConfigManager remoteConfigManager = (RemoteConfigManager) ((Provider) this.connectorFactory).get();
        final PerfConfigResolver configResolver = (PerfConfigResolver) ((Provider) this.remoteConfigProvider).get();
        final SessionManager sessionManager = (SessionManager) ((Provider) this.sessionManagerProvider).get();
        return new PerformanceComponent(app, nativeComponent, installations, wrapper,
                remoteConfigManager, configResolver, sessionManager);
    }
}
