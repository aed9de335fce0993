package androidx.car.app;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

import app.device.PreferenceUtils;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

/**
 * Change listener of the theme setting (SettingsFragment): applies the night mode of the chosen theme at once,
 * as the app does at start-up; AppCompat recreates the open activities with it.
 */
public final class c0_2 implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public c0_2(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AppCompatDelegate.setDefaultNightMode(PreferenceUtils.getThemeId(fragment.requireContext(), (String) newValue));
        return true;
    }
}
