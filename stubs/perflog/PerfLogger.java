// Stand-in for Firebase Performance's logger (com.google.firebase.perf.logging.AndroidLogger; the
// library is not served): the one shared logger and its logcat switch.
package perflog;

public final class PerfLogger {
    private static final PerfLogger INSTANCE = new PerfLogger();

    public boolean logcatEnabled;

    public static PerfLogger getInstance() {
        return INSTANCE;
    }
}
