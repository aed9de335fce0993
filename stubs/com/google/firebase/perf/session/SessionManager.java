// Stand-in for Firebase Performance's SessionManager (the library is not served): the type that the
// performance factory in PerformanceInitializerProvider hands on.
package com.google.firebase.perf.session;

public final class SessionManager {
}
