/*
 * Holds the arguments of one open-session call so it can be run later. When the deferred native
 * component becomes available, onAvailable takes it from the provider as a
 * NativeCrashlyticsBridge. It then forwards the four stored values, unchanged, to that bridge's
 * openSession.
 */
package app.crashlytics;

import deferred.ComponentProvider;
import deferred.DeferredComponent;
import session.SessionData;

public final class DeferredOpenSession implements DeferredComponent.AvailabilityHandler {
    public final String sessionId;
    public final String sessionName;
    public final long timestampSeconds;
    public final SessionData settings;

    @Override
    public final void onAvailable(ComponentProvider provider) {
        // The cast below assumes the provider yields a NativeCrashlyticsBridge; any other type
        // throws ClassCastException.
        String id = this.sessionId;
        String name = this.sessionName;
        long timestamp = this.timestampSeconds;
        SessionData sessionSettings = this.settings;
        ((NativeCrashlyticsBridge) provider.get()).openSession(id, name, timestamp, sessionSettings);
    }

    public DeferredOpenSession(String sessionId, String sessionName, long timestampSeconds, SessionData settings) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.timestampSeconds = timestampSeconds;
        this.settings = settings;
    }
}
