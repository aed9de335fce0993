/*
 * Shows the app's settings screen from an XML resource, removes license, database and consent
 * entries according to the running app's package and consent state, and adapts the pro-only
 * entries to the billing feature level. updateProPreferences applies the feature level; it runs at
 * the end of onCreatePreferences, on each resume and after every feature-level change. The
 * fragment listens to the billing manager only between onStart and onStop, so the refresh on
 * resume picks up changes made while it was stopped. Change-log entries open in a dialog fragment
 * instead of the default preference dialog.
 */
package de.alratia.osmlocator.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import app.billing.BillingManager;
import app.billing.FeatureLevelListener;
import app.device.DialogUtils;
import app.device.PackageNames;
import app.device.VersionInfo;
import app.poi.ChangeType;
import app.poi.map.ConsentFormClickListener;
import app.poi.map.MapPreferenceFragment;
import app.poi.map.SettingsClickListener;
import consent.AppState;

import de.alratia.osmlocator.base.preferences.ChangeLogPreference;
import de.alratia.pharmacylocator.R;

public class SettingsFragment extends PreferenceFragmentCompat implements FeatureLevelListener {
	public static final int DEFAULT_REQUEST_CODE = 0;

	public SettingsFragment() {
		super();
	}

	@Override
	public final void onDisplayPreferenceDialog(final Preference preference) {
		// Change-log entries get a MapPreferenceFragment dialog that receives the preference key
		// under "key" and this fragment as its target; every other preference type falls back to
		// the default dialog.
		if (preference instanceof ChangeLogPreference) {
			final MapPreferenceFragment preferenceFragment = new MapPreferenceFragment();
			final Bundle bundle = new Bundle(1);
			bundle.putString("key", preference.getKey());
			preferenceFragment.setArguments(bundle);
			preferenceFragment.setTargetFragment(this, DEFAULT_REQUEST_CODE);
			preferenceFragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public final void onFeatureLevelChanged(final ChangeType changeType) {
		// Only a change caused by a purchase shows the thank-you alert, but every change refreshes
		// the pro entries.
		if (changeType == ChangeType.eChangeAfterPurchase) {
			DialogUtils.showAlert(getActivity(), R.string.thanks, R.string.thank_you_for_purchasing_pro);
		}
		updateProPreferences();
	}

	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		// Preferences can only be loaded once the manager exists, so an early call fails here
		// instead of with a null dereference later.
		if (getPreferenceManager() == null) {
			throw new RuntimeException("This should be called after super.onCreate.");
		}

		// Attach the new screen to the preference manager
		// t() is called on the previous screen only when a different instance replaces it. Loading
		// the same screen again changes nothing here.
		addPreferencesFromResource(R.xml.preferences);
		final Preference unlock = findPreference(getString(R.string.unlock_pro_features_key));
		// The parts are joined by a bullet with non-breaking spaces on each side; a fourth part,
		// pro_info_5, is added only when the default places keyword string is not empty.
		unlock.setSummary(getString(R.string.pro_info_6) + "\u00a0\u2022\u00a0" + getString(R.string.pro_info_2) + "\u00a0\u2022\u00a0"
				+ getString(R.string.pro_info_3) + (getString(R.string.places_keyword_types_default).isEmpty() ?
				"" : "\u00a0\u2022\u00a0" + getString(R.string.pro_info_5)));
		unlock.setOnPreferenceClickListener(new SettingsClickListener(this));
		findPreference(getString(R.string.app_version_key)).setSummary(VersionInfo.getVersionLabel(requireContext()));

		final Preference maxCountPref = findPreference(getString(R.string.max_count_key));
		maxCountPref.setOnPreferenceChangeListener(new MaxCountChangeListener());
		final Preference theme = findPreference(getString(R.string.theme_key));
		theme.setOnPreferenceChangeListener(new ThemeChangeListener(this));

		final Preference consentForm = findPreference(getString(R.string.consent_key));
		consentForm.setOnPreferenceClickListener(new ConsentFormClickListener(this));
		// only show attribution for pois that we actually have
		if (!PackageNames.isKnowledgeApp(requireContext())) {
			((PreferenceCategory)getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key))).removePreference(findPreference(getString(R.string.wikipedia_license_key)));
		}
		// This is a plain substring match, so any package name that contains "fuellocator" keeps
		// that license entry.
		if (!requireContext().getPackageName().contains("fuellocator")) {
			((PreferenceCategory)getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key))).removePreference(findPreference(getString(R.string.tankerkoenig_license_key)));
		}
		if (PackageNames.isCashApp(requireContext()) || PackageNames.isKnowledgeApp(requireContext())) {
			((PreferenceCategory)getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key))).removePreference(findPreference(getString(R.string.osm_license_key)));
		}
		// This runs after the three removals above: once every license entry is gone from the
		// hierarchy, findPreference returns null for each one and the empty category itself is
		// removed.
		if (findPreference(getString(R.string.tankerkoenig_license_key)) == null && findPreference(getString(R.string.osm_license_key)) == null
				&& findPreference(getString(R.string.wikipedia_license_key)) == null) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.cat_licenses_key)));
		}
		if (!PackageNames.isCashApp(requireContext())) {
			getPreferenceScreen().removePreference(findPreference(getString(R.string.cat_database_key)));
		}
		if (AppState.getInstance().consentForm == null) {
			((PreferenceCategory)getPreferenceScreen().findPreference(getString(R.string.cat_about_key))).removePreference(findPreference(getString(R.string.consent_key)));
		}

		// Applies the current feature level so the screen is correct before it is first shown.
		updateProPreferences();
	}

	public final void updateProPreferences() {
		// show unlock pro button if free version
		final Preference unlockProFeaturesItem = findPreference(getString(R.string.unlock_pro_features_key));
		// Level 1 shows the unlock entry and level 2 enables the three pro-only settings; any
		// other level hides the unlock entry and still leaves those settings disabled.
		final boolean visible = BillingManager.getInstance().getFeatureLevel() == 1;
		if (unlockProFeaturesItem.isVisible() != visible) {
			// Let the adapter resync its list on the next loop
			unlockProFeaturesItem.setVisible(visible);
		}

		findPreference(getString(R.string.max_count_key)).setEnabled(BillingManager.getInstance().getFeatureLevel() == 2);
		findPreference(getString(R.string.show_accuracy_key)).setEnabled(BillingManager.getInstance().getFeatureLevel() == 2);
		findPreference(getString(R.string.unit_of_length_key)).setEnabled(BillingManager.getInstance().getFeatureLevel() == 2);

		final StringBuilder str = new StringBuilder(getString(R.string.cat_general_title));
		// The suffix is added for every level except 2, so at level 1 the title reads the general
		// title, a space, and then the pro-only text in parentheses.
		if (BillingManager.getInstance().getFeatureLevel() != 2) {
			str.append(" (").append(getString(R.string.pro_only)).append(")");
		}
		final Preference preference = findPreference(getString(R.string.cat_general_key));
		final CharSequence t = str.toString();
		// The title is set only when the text differs, which avoids redundant updates.
		if (!TextUtils.equals(t, preference.getTitle())) {
			preference.setTitle(t);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		updateProPreferences();
	}

	@Override
	public final void onStart() {
		super.onStart();
		BillingManager.getInstance().listeners.add(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		BillingManager.getInstance().listeners.remove(this);
	}
}
