/*
 * Copies a suggestion into the input without starting a search. The old text is cleared, the
 * suggestion is appended, and the dropdown is closed.
 */
package app.location;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class SuggestionFillListener implements View.OnClickListener {

    public final AutoCompleteTextView input;
    public final String suggestion;

    public SuggestionFillListener(AutoCompleteTextView input2,
                                  String string) {
        this.input = input2;
        this.suggestion = string;
    }

    @Override
    public void onClick(View view) {
        final AutoCompleteTextView input = this.input;
        final String query = this.suggestion;
        input.setText("");
        input.append(query);
        input.dismissDropDown();
    }
}
