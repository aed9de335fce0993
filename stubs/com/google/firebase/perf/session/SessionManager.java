// Stand-in for Firebase Performance's SessionManager (the library is not served): gauge collection
// (CPU and memory samples sent to Firebase) is a service this build does not have, so starting it
// does nothing.
package com.google.firebase.perf.session;

public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void initializeGaugeCollection() {
    }
}
