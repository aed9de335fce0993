/*
 * Records which report type the user picked in the form for an existing place, then refreshes the
 * send button. The list position is stored as selectedIndex on the activity, but the button's
 * enabled state still depends only on the email check.
 */
package app.location;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

public final class ReportTypeClickListener implements AdapterView.OnItemClickListener {
    public final ReportErroneousActivity activity;

    public ReportTypeClickListener(ReportErroneousActivity reportErroneousActivity) {
        this.activity = reportErroneousActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ReportErroneousActivity reportErroneousActivity = this.activity;
        reportErroneousActivity.selectedIndex = position;
        MenuItem menuItem = reportErroneousActivity.sendMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(reportErroneousActivity.isEmailValid());
        }
    }
}
