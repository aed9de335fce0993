package app.crashlytics;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Keeps the openSession arguments so the call can be replayed on the native component once the
 * deferred component is available.
 */
public final class DeferredOpenSession implements Deferred.DeferredHandler {
    public final String sessionId;
    public final String sessionName;
    public final long timestampSeconds;
    public final StaticSessionData settings;

    @Override
    public final void handle(Provider provider) {
        String id = this.sessionId;
        String name = this.sessionName;
        long timestamp = this.timestampSeconds;
        StaticSessionData sessionSettings = this.settings;
        ((NativeCrashlyticsBridge) provider.get()).openSession(id, name, timestamp, sessionSettings);
    }

    public DeferredOpenSession(String sessionId, String sessionName, long timestampSeconds, StaticSessionData settings) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.timestampSeconds = timestampSeconds;
        this.settings = settings;
    }
}
