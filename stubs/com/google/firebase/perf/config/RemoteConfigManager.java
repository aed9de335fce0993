// Stand-in for Firebase Performance's RemoteConfigManager (the library is not served): the remote
// configuration of the performance monitoring, which this build does not fetch. Only its type is used
// (PerformanceInitializerProvider).
package com.google.firebase.perf.config;

public final class RemoteConfigManager {
}
