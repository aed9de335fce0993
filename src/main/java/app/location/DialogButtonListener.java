/*
 * Dialog button handler whose behavior depends only on kind: kind 0 makes every click a no-op, and
 * any other kind cancels the dialog. The which argument is ignored.
 */
package app.location;

import android.content.DialogInterface;

public final class DialogButtonListener
    implements DialogInterface.OnClickListener
{
    public final int kind;

    public DialogButtonListener(final int kind2) {
        this.kind = kind2;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        final int kind = this.kind;
        switch (kind) {
        case 0:
            break;

        default:
            dlg.cancel();
            break;
        }
    }
}
