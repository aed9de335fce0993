/*
 * Fronts a native crash component that may only arrive later through a DeferredComponent. The
 * constructor registers a NativeComponentListener, which fills nativeComponent once the component
 * is available. Until then getSession returns the shared no-op session, and hasSession and
 * isAvailable return false. openSession never reads nativeComponent; it wraps its arguments in a
 * DeferredOpenSession and hands that to whenAvailable.
 */
package app.crashlytics;

import android.util.Log;

import androidx.car.app.r0_2;

import deferred.DeferredComponent;

import java.util.concurrent.atomic.AtomicReference;

import session.SessionData;

public final class NativeCrashlyticsController implements NativeCrashlyticsBridge {
    public static final NoOpSession NO_OP_SESSION = new NoOpSession();
    public final DeferredComponent<NativeCrashlyticsBridge> deferredProvider;
    /**
     * Null until NativeComponentListener sets it. The AtomicReference makes that write visible to
     * readers on other threads.
     */
    public final AtomicReference<NativeCrashlyticsBridge> nativeComponent = new AtomicReference<>(null);

    /**
     * Empty session handed out by getSession while no component is stored; a single instance is
     * shared.
     */
    public static final class NoOpSession implements NativeSession {
    }

    public NativeCrashlyticsController(DeferredComponent<NativeCrashlyticsBridge> deferred) {
        this.deferredProvider = deferred;
        deferred.whenAvailable(new NativeComponentListener(this));
    }

    @Override
    public final NativeSession getSession(String sessionId) {
        // Reads the reference once into a local, so the null check and the delegated call use the
        // same value even if the listener sets it in between.
        NativeCrashlyticsBridge nativeCrashlyticsBridge = this.nativeComponent.get();
        return nativeCrashlyticsBridge == null ? NO_OP_SESSION : nativeCrashlyticsBridge.getSession(sessionId);
    }

    @Override
    public final boolean hasSession(String sessionId) {
        NativeCrashlyticsBridge nativeCrashlyticsBridge = this.nativeComponent.get();
        return nativeCrashlyticsBridge != null && nativeCrashlyticsBridge.hasSession(sessionId);
    }

    @Override
    public final boolean isAvailable() {
        NativeCrashlyticsBridge nativeCrashlyticsBridge = this.nativeComponent.get();
        return nativeCrashlyticsBridge != null && nativeCrashlyticsBridge.isAvailable();
    }

    @Override
    public final void openSession(String sessionId, String sessionName, long timestampSeconds, SessionData settings) {
        String message = r0_2.d("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        // The open is always routed through the deferred component, whether or not nativeComponent
        // is already set.
        this.deferredProvider.whenAvailable(new DeferredOpenSession(sessionId, sessionName, timestampSeconds, settings));
    }
}
