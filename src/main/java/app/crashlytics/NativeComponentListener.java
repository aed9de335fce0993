/*
 * Registered by the NativeCrashlyticsController constructor. When the deferred native component
 * arrives, it logs at debug level and stores the component in the controller's nativeComponent.
 * From then on the controller's query methods delegate to the component instead of returning their
 * empty defaults.
 */
package app.crashlytics;

import android.util.Log;

import deferred.ComponentProvider;
import deferred.DeferredComponent;

public final class NativeComponentListener implements DeferredComponent.AvailabilityHandler {
    public final NativeCrashlyticsController controller;

    @Override
    public final void onAvailable(ComponentProvider provider) {
        NativeCrashlyticsController nativeCrashlyticsController = this.controller;
        // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled for
        // the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        nativeCrashlyticsController.nativeComponent.set((NativeCrashlyticsBridge) provider.get());
    }

    public NativeComponentListener(NativeCrashlyticsController nativeCrashlyticsController) {
        this.controller = nativeCrashlyticsController;
    }
}
