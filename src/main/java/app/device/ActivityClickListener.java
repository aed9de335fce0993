package app.device;

import android.app.Activity;
import android.content.DialogInterface;

import app.billing.BillingManager;

/**
 * Listener für Schaltflächen eines Dialogfensters, der den Kaufvorgang startet.
 */
public final class ActivityClickListener implements DialogInterface.OnClickListener {

    /**
     * Anwendungskontext für den Kaufvorgang.
     */
    public final Activity activity;

    /**
     * Erzeuge eine Instanz.
     *
     * @param activity der Anwendungskontext
     */
    public ActivityClickListener(Activity activity) {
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
        // Any button starts the purchase flow for the stored activity. Neither the dialog nor the
        // button id is consulted.
        BillingManager.getInstance().launchBillingFlow2(activity);
    }

}
