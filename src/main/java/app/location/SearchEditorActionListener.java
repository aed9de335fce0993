/*
 * Reacts only to the keyboard's search action. Non-empty text is sent to
 * AppMainActivity.searchAddress, and the action counts as handled even when the text is empty.
 */
package app.location;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * Handles the search action of the keyboard.
 */
public final class SearchEditorActionListener
        implements TextView.OnEditorActionListener
{

    public final AppMainActivity activity;

    public SearchEditorActionListener(AppMainActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public boolean onEditorAction(
            TextView v, int actionId, KeyEvent event
    ) {
        final AppMainActivity activity = this.activity;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!v.getText().toString().isEmpty()) {
                activity.searchAddress(v.getText().toString());
            }
            // Returning true for an empty query still consumes the action; any other action id
            // returns false and falls through to default handling.
            return true;
        }
        return false;
    }
}
