/*
 * Performs the same focus-then-show-keyboard step as ShowKeyboardOnExpandRunnable, but uses
 * AppMainActivity directly as the context for the input method service.
 */
package app.location;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class ShowKeyboardRunnable implements Runnable {

    public final AppMainActivity activity;
    public final AutoCompleteTextView searchInput;

    public ShowKeyboardRunnable(AppMainActivity activity2,
                                AutoCompleteTextView input) {
        this.activity = activity2;
        this.searchInput = input;
    }

    @Override
    public void run() {
        final Context context = this.activity;
    	final View textView = this.searchInput;
        // Without focus on this view, the showSoftInput call below would have no effect.
        textView.requestFocus();
        InputMethodManager manager
                = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(textView, 0);
    }
}
