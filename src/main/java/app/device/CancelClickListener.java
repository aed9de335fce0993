package app.device;

import android.content.DialogInterface;

/**
 * Implementiert einen Schaltflächen-Listener, der den Dialog schließt.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // cancel() also runs any cancel listener set on the dialog before dismissing it.
        dialog.cancel();
    }
}
