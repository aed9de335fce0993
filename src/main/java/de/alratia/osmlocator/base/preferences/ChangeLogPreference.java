package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The change log entry. Its dialog (MapPreferenceFragment, opened by SettingsFragment) shows the change log;
 * it stores no value.
 */
public class ChangeLogPreference extends DialogPreference {
	public ChangeLogPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
