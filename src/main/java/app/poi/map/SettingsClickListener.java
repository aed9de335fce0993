/*
 * Starts the billing purchase flow with the settings fragment's activity when a preference is
 * tapped, always reporting the click as handled.
 */
package app.poi.map;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.billing.BillingManager;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

public final class SettingsClickListener
    implements Preference.OnPreferenceClickListener
{
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment _fragment) {this.fragment = _fragment;}

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
	    Fragment f = this.fragment;
	    // The activity is fetched at click time, since the flow needs the activity the fragment is
	    // currently attached to.
	    BillingManager.getInstance().launchBillingFlow2(f.getActivity());
	    return true;
    }
}
