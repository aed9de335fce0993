/*
 * Links a dialog's cancel event to the activity's geocodingTask. A task is interrupted and dropped
 * only if it is in the RUNNING state.
 */
package app.location;

import android.content.DialogInterface;
import android.os.AsyncTask;

import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * Cancels the running task when the dialog is cancelled.
 */
public final class SearchCancelListener
        implements DialogInterface.OnCancelListener
{
    public final AppMainActivity activity;

    public SearchCancelListener(AppMainActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        final AppMainActivity activity = this.activity;
        // A task that is pending or already finished stays in the field untouched.
        if (activity.geocodingTask != null
                && activity.geocodingTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            // Passing true lets AsyncTask interrupt the worker thread. Clearing the field means
            // the next check finds no task.
            activity.geocodingTask.cancel(true);  // force canceling the task
            activity.geocodingTask = null;  // delete instance
        }
    }
}
