package app.device;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.BillingManager;

import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * Listener für Schaltflächen eines Dialogfensters, der den Kaufvorgang startet.
 */
public final class AppMainActivityClickListener implements DialogInterface.OnClickListener {

    /**
     * Anwendungskontext für den Kaufvorgang.
     */
    public final Activity activity;

    /**
     * Erzeuge eine Instanz.
     *
     * @param activity Android-Anwendungskontext
     */
    public AppMainActivityClickListener(AppMainActivity activity) {
        // Accepts only AppMainActivity but keeps it as a plain Activity for the billing call.
        this.activity = activity;
    }

    /**
     * Behandle einen Klick auf einen Schalter.
     *
     * @param dialog Referenz auf den Dialog
     * @param id     Kennung des Schalters
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Every button of the dialog starts the purchase flow. The dialog and id are ignored, and
        // the dialog is not closed here.
        BillingManager.getInstance().launchBillingFlow2(activity);
    }

}
