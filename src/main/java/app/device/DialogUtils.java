package app.device;

import android.app.AlertDialog;
import android.content.Context;

import de.alratia.pharmacylocator.R;

/**
 * Hilfsmethoden.
 */
public final class DialogUtils {

    /**
     * Zeigt einen Dialog mit Meldung und Schaltfläche an.
     *
     * @param resource der Anwendungskontext
     * @param titleId  Resourcenkennung des Titels
     * @param id       Resourcenkennung der Meldung
     */
    public static void showAlert(Context resource, int titleId, int id) {
        // The context has to be able to host a dialog window, which in practice means an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(resource);
        builder.setTitle(titleId);
        builder.setMessage(id);
        // The only button cancels the dialog.
        builder.setPositiveButton(R.string.ok, new CancelClickListener());
        AlertDialog alert = builder.create();
        alert.show();
    }

}
