package app.crashlytics;

import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

/**
 * Implemented both by the native component and by NativeCrashlyticsController, which forwards
 * calls to it.
 */
public interface NativeCrashlyticsBridge {
    NativeSessionFileProvider getSession(String sessionId);

    boolean hasSession(String sessionId);

    boolean isAvailable();

    void openSession(String sessionId, String sessionName, long timestampSeconds, StaticSessionData settings);
}
