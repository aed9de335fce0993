/*
 * Preference dialog whose content is the view built by MapPlaceholderView. onDialogClosed is
 * empty, so closing the dialog stores nothing.
 */
package app.poi.map;

import android.content.Context;
import android.view.View;

import changelog.MapPlaceholderView;

public class MapPreferenceFragment extends androidx.preference.PreferenceDialogFragmentCompat {
    @Override
    public final void onDialogClosed(boolean z){}

    @Override
    public final View onCreateDialogView(Context context) {
        return new MapPlaceholderView(getContext()).createView();
    }
}
