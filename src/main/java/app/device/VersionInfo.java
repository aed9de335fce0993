/*
 * Builds a version label from the installed package's version name and the billing feature level,
 * which is shown as basic for level 1 and as pro for any other level.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.billing.BillingManager;
import logging.ErrorLogger;

import de.alratia.pharmacylocator.R;

public final class VersionInfo {

    /**
     * Erstellt ein String mit Versionsbezeichnung.
     *
     * @param context Androids aktueller Anwendungskontext
     * @return eine Versionsbezeichnung
     */
    public static String getVersionLabel(Context context) {
        String result;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionName + " "
                    + context.getString(BillingManager.getInstance().getFeatureLevel()
                    == 1 ? R.string.basic : R.string.pro);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info cannot be found, the error is logged and the unknown label
            // is returned instead.
            ErrorLogger.getInstance().log(e);
            result = context.getString(R.string.unknown);
        }
        return result;
    }

}
