/*
 * Operations on native crash sessions, implemented by the deferred native component and by
 * NativeCrashlyticsController, which guards or defers each call.
 */
package app.crashlytics;

import session.SessionData;

public interface NativeCrashlyticsBridge {
    NativeSession getSession(String sessionId);

    boolean hasSession(String sessionId);

    boolean isAvailable();

    void openSession(String sessionId, String sessionName, long timestampSeconds, SessionData settings);
}
