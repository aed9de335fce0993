package app.crashlytics;

import android.util.Log;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Runs once the deferred native component is available and hands it to the controller.
 */
public final class NativeComponentListener implements Deferred.DeferredHandler {
    public final NativeCrashlyticsController controller;

    @Override
    public final void handle(Provider provider) {
        NativeCrashlyticsController nativeCrashlyticsController = this.controller;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        // Setting the reference switches the controller's getSession, hasSession and isAvailable
        // from their fallbacks to real calls.
        nativeCrashlyticsController.nativeComponent.set((NativeCrashlyticsBridge) provider.get());
    }

    public NativeComponentListener(NativeCrashlyticsController nativeCrashlyticsController) {
        this.controller = nativeCrashlyticsController;
    }
}
