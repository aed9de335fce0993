/*
 * Keeps the report form's send menu item enabled only while the email field holds a valid address,
 * re-checking on every text change; the other two TextWatcher callbacks do nothing.
 */
package app.location;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

public final class EmailTextWatcher implements TextWatcher {
    public final ReportBaseActivity activity;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public EmailTextWatcher(ReportBaseActivity reportBaseActivity) {
        this.activity = reportBaseActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        ReportBaseActivity reportBaseActivity = this.activity;
        // sendMenuItem stays null until onCreateOptionsMenu runs, so edits made before the menu
        // exists are skipped; onCreateOptionsMenu sets the starting state itself.
        MenuItem menuItem = reportBaseActivity.sendMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(reportBaseActivity.isEmailValid());
        }
    }
}
