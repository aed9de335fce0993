// Stand-in for Google Play services (location and its availability check), which need Google's app: see README.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (public API names). The Play services that the app
 * uses are the stand-ins of this folder, which work on the device's own services: they are available when the
 * device has a location service. The error dialog shows the library's error text and offers its resolution
 * intent.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        Intent intent = getErrorResolutionIntent(activity, errorCode, "d");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).setOnCancelListener(cancelListener);
        if (intent != null) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(intent, requestCode));
        }
        return builder.create();
    }
}
