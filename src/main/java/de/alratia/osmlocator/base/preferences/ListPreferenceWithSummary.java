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

	/**
	 * The passed summary is ignored, and H() is always used instead.
	 */
	@Override
	public final void C(final CharSequence summary) {
		super.C(H());
	}

	@Override
	public final void I(final String value) {
		super.I(value);
		// The argument is discarded by the override above. This call only refreshes the summary.
		C(value);
	}
}
