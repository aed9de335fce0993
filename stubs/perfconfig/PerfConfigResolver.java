// Stand-in for Firebase Performance's configuration (com.google.firebase.perf.config.ConfigResolver;
// the library is not served): a singleton whose device cache keeps the application context.
package perfconfig;

import android.content.Context;

import perflog.PerfLogger;

public final class PerfConfigResolver {
    public static final PerfLogger logger = PerfLogger.getInstance();
    private static final PerfConfigResolver INSTANCE = new PerfConfigResolver();

    public final DeviceCache deviceCache = new DeviceCache();

    public static PerfConfigResolver getInstance() {
        return INSTANCE;
    }

    public static final class DeviceCache {
        public Context context;

        public void setContext(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
