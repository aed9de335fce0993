package de.alratia.osmlocator.base.fragments;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import app.device.PreferenceUtils;

/**
 * Change listener of the theme setting (SettingsFragment): applies the night mode of the chosen theme at once,
 * as the app does at start-up; AppCompat recreates the open activities with it.
 */
public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public ThemeChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppCompatDelegate.setDefaultNightMode(PreferenceUtils.getThemeId(fragment.requireContext(), (String) newValue));
        return true;
    }
}
