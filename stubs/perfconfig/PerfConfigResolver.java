// Stand-in for Firebase Performance's configuration (com.google.firebase.perf.config.ConfigResolver;
// the library is not served): the type that the performance factory in PerformanceInitializerProvider hands on.
package perfconfig;

public final class PerfConfigResolver {
}
