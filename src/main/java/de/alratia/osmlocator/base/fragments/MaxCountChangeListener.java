package de.alratia.osmlocator.base.fragments;

import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import app.config.DataModel;

/**
 * Change listener of the max. count setting (SettingsFragment): the places are loaded again, so that the lists
 * hold the new count.
 */
public final class MaxCountChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // the new value is stored once this returns, so the reload runs after it
        new Handler(Looper.getMainLooper()).post(() -> DataModel.getInstance().reloadIfNeeded());
        return true;
    }
}
