/*
 * Click handler that writes the boolean array it was given to the default shared preferences and
 * then asks DataModel to reload if needed. The array is held by reference, so the values saved are
 * those it holds at click time, including any toggles made after the listener was built.
 */
package app.location;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.config.DataModel;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.pharmacylocator.R;

// Saves the filter selection and reloads the data.
public final class FilterConfirmListener
    implements DialogInterface.OnClickListener
{
    public final AppMainActivity activity;
    public final boolean[] filterSelection;

    public FilterConfirmListener(AppMainActivity activity2,
                                 final boolean[] filter) {
        this.activity = activity2;
        this.filterSelection = filter;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        final AppMainActivity context = this.activity;
        final boolean[] selection = this.filterSelection;
        // prepare for selection commit
        final SharedPreferences.Editor prefEditor
                = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // save size
        prefEditor.putInt(context.getString(R.string.filter_key)
                + "_size", selection.length);
        // save filter values
        for (int index = 0; index < selection.length; index++) {
            // Keys are the filter_key string plus a suffix. With a key string k and three entries,
            // this writes k_size=3 and then k_0, k_1 and k_2. A reader can use the size to know
            // how many indexed keys to read.
            prefEditor.putBoolean(context.getString(R.string.filter_key)
                    + "_" + index, selection[index]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Any read of these preferences after this line, including during the reload, already sees
        // the new values.
        prefEditor.apply();
        DataModel.getInstance().reloadIfNeeded();
    }
}
