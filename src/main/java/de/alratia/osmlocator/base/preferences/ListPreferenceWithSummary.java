/*
 * Keeps a list setting's summary equal to the label of its chosen entry.
 */
package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class ListPreferenceWithSummary extends ListPreference {

	public ListPreferenceWithSummary(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ListPreferenceWithSummary(final Context context) {
		super(context);
	}

	@Override
	public final void setSummary(final CharSequence summary) {
		// The text passed in is ignored; whatever getEntry returns for the current value becomes
		// the summary.
		super.setSummary(getEntry());
	}

	@Override
	public final void setValue(final String value) {
		super.setValue(value);
		setSummary(value);
	}
}
