// Stand-in for Firebase Performance's com.google.firebase.perf.util.Utils (the library is not
// served): reads the manifest switch for debug logging.
package perfutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ContextUtils {
    public static boolean isDebugLoggingEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null
                    && info.metaData.getBoolean("firebase_performance_logcat_enabled", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
