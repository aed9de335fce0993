/*
 * Shows when the local database was last updated and which version it has, and starts a new
 * database update task when clicked.
 */
package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.database.DatabaseUpdateTask;
import app.device.PreferenceUtils;

import de.alratia.pharmacylocator.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBUpdatePreference extends Preference {
	public DBUpdatePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		updateSummary();
	}

	public final void updateSummary() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Letztes Update: ");
		final Context context = getContext();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored -1, the default when no update was recorded, shows "Unbekannt"; any other value
		// is taken as epoch milliseconds and formatted as day.month.year hours:minutes.
		final long date = pref.getLong(context.getString(R.string.db_update_date), -1L);
		sb.append(date != -1 ? (new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY)).format(new Date(date)) : "Unbekannt");
		sb.append(" (Version ").append(PreferenceUtils.getDbVersion(context)).append(")");
		setSummary(sb.toString());
	}

	@Override
	public final void onClick() {
		// Cancel a running update before starting a new one
		final AsyncTask currentTask = DatabaseUpdateTask.runningTask;
		// Only one task is tracked, in the shared static slot: the new task replaces the cancelled
		// one there before it executes, and it gets this preference passed in.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		final DatabaseUpdateTask newTask = new DatabaseUpdateTask(getContext(), 2, this);
		DatabaseUpdateTask.runningTask = newTask;
		newTask.execute(new Void[0]);
	}
}
