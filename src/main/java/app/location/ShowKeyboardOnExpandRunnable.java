/*
 * Focuses the search input, then asks the input method manager, obtained through the expand
 * listener's activity, to show the soft keyboard for it. Focus comes first because showSoftInput
 * acts on the view that currently has input focus. A flags value of 0 requests no special
 * behavior.
 */
package app.location;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class ShowKeyboardOnExpandRunnable implements Runnable {

    public final AppMainActivity.SearchExpandListener expandListener;
    public final AutoCompleteTextView searchInput;

    public ShowKeyboardOnExpandRunnable(AppMainActivity.SearchExpandListener listener,
                                        AutoCompleteTextView search) {
        this.expandListener = listener;
        this.searchInput = search;
    }

    @Override
    public void run() {
        final AppMainActivity.SearchExpandListener listener = this.expandListener;
    	final View textView = this.searchInput;
        textView.requestFocus();
        InputMethodManager imm = (InputMethodManager) listener.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textView, 0);
    }
}
