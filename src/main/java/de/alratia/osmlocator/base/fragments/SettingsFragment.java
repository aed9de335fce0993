package de.alratia.osmlocator.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.car.app.c0_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.b_2;

import app.billing.BillingManager;
import app.billing.FeatureLevelListener;
import app.device.DialogUtils;
import app.device.PackageNames;
import app.device.VersionInfo;
import app.poi.ChangeType;
import app.poi.map.ConsentFormClickListener;
import app.poi.map.MapPreferenceFragment;
import app.poi.map.SettingsClickListener;
import app.state.AppState;

import de.alratia.osmlocator.base.preferences.ChangeLogPreference;
import de.alratia.pharmacylocator.R;

/**
 * Settings screen that removes entries that do not apply to this package and keeps the pro-only
 * entries matching the billing feature level.
 */
public class SettingsFragment extends b_2 implements FeatureLevelListener {
	public static final int DEFAULT_REQUEST_CODE = 0;

	public SettingsFragment() {
		super();
	}

	/**
	 * A ChangeLogPreference opens a MapPreferenceFragment dialog under the preference library's
	 * dialog tag, with preference.C passed as "key". Every other preference goes to the
	 * superclass.
	 */
	@Override
	public final void i(final Preference preference) {
		if (preference instanceof ChangeLogPreference) {
			final MapPreferenceFragment preferenceFragment = new MapPreferenceFragment();
			final Bundle bundle = new Bundle(1);
			bundle.putString("key", preference.C);
			preferenceFragment.setArguments(bundle);
			preferenceFragment.setTargetFragment(this, DEFAULT_REQUEST_CODE);
			preferenceFragment.o(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
		} else {
			super.i(preference);
		}
	}

	@Override
	public final void onFeatureLevelChanged(final ChangeType changeType) {
		// The thanks alert appears only after a purchase, but every change type still refreshes
		// the pro entries.
		if (changeType == ChangeType.eChangeAfterPurchase) {
			DialogUtils.showAlert(getActivity(), R.string.thanks, R.string.thank_you_for_purchasing_pro);
		}
		updateProPreferences();
	}

	@Override
	public final void l() {
		if (this.q == null) {
			throw new RuntimeException("This should be called after super.onCreate.");
		}
		final PreferenceScreen preferenceScreen = this.q.d(requireContext(), this.q.h);

		// Attach the new screen to the preference manager
		boolean attachedHierarchy = false;
		final androidx.preference.e_2 manager = this.q;
		// t() is called on the previous screen only when a different instance replaces it. Loading
		// the same screen again changes nothing here.
		if (preferenceScreen != manager.h) {
			final PreferenceGroup currentPreferenceScreen = manager.h;
			if (currentPreferenceScreen != null) {
				currentPreferenceScreen.t();
			}
			manager.h = preferenceScreen;
			attachedHierarchy = true;
		}
		if (attachedHierarchy) {
			this.u = true;
			// Message 1 is queued at most once, because one already pending also covers this
			// screen.
			if (this.v) {
				final Handler x = this.x;
				if (!x.hasMessages(1)) {
					x.obtainMessage(1).sendToTarget();
				}
			}
		}
		final Preference unlock = a(getString(R.string.unlock_pro_features_key));
		// The parts are joined by bullets padded with non-breaking spaces. The pro_info_5 part is
		// added only when the default keyword types string is non-empty.
		unlock.C(getString(R.string.pro_info_6) + "\u00a0\u2022\u00a0" + getString(R.string.pro_info_2) + "\u00a0\u2022\u00a0"
				+ getString(R.string.pro_info_3) + (getString(R.string.places_keyword_types_default).isEmpty() ?
				"" : "\u00a0\u2022\u00a0" + getString(R.string.pro_info_5)));
		unlock.w = new SettingsClickListener(this);
		a(getString(R.string.app_version_key)).C(VersionInfo.getVersionLabel(requireContext()));

		final Preference maxCountPref = a(getString(R.string.max_count_key));
		maxCountPref.v = new com.google.android.gms.internal.ads.b_2();
		final Preference theme = a(getString(R.string.theme_key));
		theme.v = new c0_2(this);

		final Preference consentForm = a(getString(R.string.consent_key));
		consentForm.w = new ConsentFormClickListener(this);
		// only show attribution for pois that we actually have
		if (!PackageNames.isKnowledgeApp(requireContext())) {
			((PreferenceCategory)this.q.h.G(getString(R.string.cat_licenses_key))).J(a(getString(R.string.wikipedia_license_key)));
		}
		if (!requireContext().getPackageName().contains("fuellocator")) {
			((PreferenceCategory)this.q.h.G(getString(R.string.cat_licenses_key))).J(a(getString(R.string.tankerkoenig_license_key)));
		}
		if (PackageNames.isCashApp(requireContext()) || PackageNames.isKnowledgeApp(requireContext())) {
			((PreferenceCategory)this.q.h.G(getString(R.string.cat_licenses_key))).J(a(getString(R.string.osm_license_key)));
		}
		// This runs after the three removals above, so the licenses category is dropped only when
		// none of its entries is left.
		if (a(getString(R.string.tankerkoenig_license_key)) == null && a(getString(R.string.osm_license_key)) == null
				&& a(getString(R.string.wikipedia_license_key)) == null) {
			this.q.h.J(a(getString(R.string.cat_licenses_key)));
		}
		if (!PackageNames.isCashApp(requireContext())) {
			this.q.h.J(a(getString(R.string.cat_database_key)));
		}
		// Without a consent form in app state, the consent entry is removed even though its
		// listener was set above.
		if (AppState.getInstance().consentForm == null) {
			((PreferenceCategory)this.q.h.G(getString(R.string.cat_about_key))).J(a(getString(R.string.consent_key)));
		}

		// This runs last so the pro state applies to the pruned tree.
		updateProPreferences();
	}

	public final void updateProPreferences() {
		// show unlock pro button if free version
		final Preference unlockProFeaturesItem = a(getString(R.string.unlock_pro_features_key));
		// The unlock entry is visible only at feature level 1.
		final boolean visible = BillingManager.getInstance().getFeatureLevel() == 1;
		// The adapter is touched only on a real change, so the repeated calls from onResume and
		// billing callbacks do nothing extra.
		if (unlockProFeaturesItem.N != visible) {
			unlockProFeaturesItem.N = visible;
			// Let the adapter resync its list on the next loop
			final Preference.c_2 listener = unlockProFeaturesItem.X;
			if (listener != null) {
				final androidx.preference.c_2 adapter = (androidx.preference.c_2) listener;
				final Handler handler = adapter.e;
				final Runnable syncRunnable = adapter.f_4;
				// Removing before posting keeps at most one sync pending, however often visibility
				// flips.
				handler.removeCallbacks(syncRunnable);
				handler.post(syncRunnable);
			}
		}

		// These options are enabled only at level 2. Every other level disables them.
		a(getString(R.string.max_count_key)).A(BillingManager.getInstance().getFeatureLevel() == 2);
		a(getString(R.string.show_accuracy_key)).A(BillingManager.getInstance().getFeatureLevel() == 2);
		a(getString(R.string.unit_of_length_key)).A(BillingManager.getInstance().getFeatureLevel() == 2);

		final StringBuilder str = new StringBuilder(getString(R.string.cat_general_title));
		// The pro-only suffix is added at every level except 2.
		if (BillingManager.getInstance().getFeatureLevel() != 2) {
			str.append(" (").append(getString(R.string.pro_only)).append(")");
		}
		final Preference preference = a(getString(R.string.cat_general_key));
		final CharSequence t = str.toString();
		// The title is replaced and n() is called only when the text actually differs.
		if (!TextUtils.equals(t, preference.y)) {
			preference.y = t;
			preference.n();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The level may change while stopped, when no listener is registered, so it is re-read
		// here.
		updateProPreferences();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Registration lasts only from onStart to onStop. Both calls must stay paired, or the
		// manager's list keeps holding a stopped fragment.
		BillingManager.getInstance().listeners.add(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		BillingManager.getInstance().listeners.remove(this);
	}
}
