package changelog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * OK of the change log dialog: the changes of the installed version count as seen.
 */
public final class ChangelogOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapPlaceholderView.storeCurrentVersion(((Dialog) dialog).getContext());
    }
}
