/*
 * Provides a settings entry whose clicks are handled by a LogSender built from the entry's
 * context.
 */
package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.log.LogSender;

public class SendLogPreference extends Preference {
	public SendLogPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final LogSender sender = new LogSender(context);
		setOnPreferenceClickListener(sender);
	}
}
