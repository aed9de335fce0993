package app.crashlytics;

import android.util.Log;

import androidx.car.app.ProviderFactory;

import com.google.firebase.inject.Deferred;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

/**
 * Forwards to the native component once it is available. Until then, getSession returns a no-op
 * session, hasSession and isAvailable return false, and openSession is queued.
 */
public final class NativeCrashlyticsController implements NativeCrashlyticsBridge {
    public static final NoOpSession NO_OP_SESSION = new NoOpSession();
    public final Deferred<NativeCrashlyticsBridge> deferredProvider;
    /**
     * Null until NativeComponentListener sets it. It is read on every call, so calls use the
     * component as soon as it arrives.
     */
    public final AtomicReference<NativeCrashlyticsBridge> nativeComponent = new AtomicReference<>(null);

    public static final class NoOpSession implements NativeSessionFileProvider {
        // Until the native component arrives there are no native crash files.
        @Override
        public File getMinidumpFile() {
            return null;
        }

        @Override
        public CrashlyticsReport.ApplicationExitInfo getApplicationExitInto() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getOsFile() {
            return null;
        }
    }

    public NativeCrashlyticsController(Deferred<NativeCrashlyticsBridge> deferred) {
        this.deferredProvider = deferred;
        deferred.whenAvailable(new NativeComponentListener(this));
    }

    @Override
    public final NativeSessionFileProvider getSession(String sessionId) {
        NativeCrashlyticsBridge nativeCrashlyticsBridge = this.nativeComponent.get();
        // A shared no-op session instead of null, so callers need no null check before the
        // component loads.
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
    public final void openSession(String sessionId, String sessionName, long timestampSeconds, StaticSessionData settings) {
        String message = ProviderFactory.concatWithBuilder("Deferring native open session: ", sessionId);
        // Level 2 is Log.VERBOSE.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
        // Always queued on the deferred component, even when nativeComponent is already set.
        this.deferredProvider.whenAvailable(new DeferredOpenSession(sessionId, sessionName, timestampSeconds, settings));
    }
}
