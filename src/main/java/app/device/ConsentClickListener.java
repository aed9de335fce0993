package app.device;

import android.app.Activity;
import android.content.DialogInterface;

import consent.AppState;
import consent.ConsentListener;
import consent.ConsentLoadCallback;

import com.google.android.ump.ConsentForm;

/**
 * Implementiert den Listener für Dialogschalter, der das Formular zur Angabe der Einwilligung zeigt.
 */
public final class ConsentClickListener implements DialogInterface.OnClickListener {

    /**
     * Anwendungskontext.
     */
    public final Activity activity;

    /**
     * Statusangaben.
     */
    public final ConsentListener consentInfo;

    /**
     * Erzeuge eine Instanz.
     *
     * @param activity    Android-Anwendungskontext
     * @param consentInfo Statusangaben
     */
    public ConsentClickListener(Activity activity, ConsentListener consentInfo) {
        this.activity = activity;
        this.consentInfo = consentInfo;
    }

    /**
     * Behandle einen Klick auf einen Button.
     *
     * @param dialog Referenz auf den Dialog
     * @param id     Kennung des Buttons
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The form is read at click time rather than at construction, so a form loaded after the
        // dialog opened is still shown.
        AppState appState = AppState.getInstance();
        ConsentForm consentForm = appState.consentForm;
        // Until a consent form has been loaded into AppState, the click does nothing.
        if (consentForm != null) {
            ConsentLoadCallback callback = new ConsentLoadCallback(appState, activity, consentInfo);
            consentForm.show(activity, callback);
        }
    }
}
