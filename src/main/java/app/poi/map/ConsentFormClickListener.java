/*
 * Shows the consent form held in the shared AppState when a settings preference is tapped. The
 * form's show call gets a ConsentLoadCallback that carries that state, the fragment's activity and
 * a new ConsentStatusCallback. If no form has been loaded into AppState yet, the tap does nothing
 * visible.
 */
package app.poi.map;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.ump.ConsentForm;

import consent.AppState;
import consent.ConsentLoadCallback;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

public final class ConsentFormClickListener
    implements Preference.OnPreferenceClickListener
{
    public final SettingsFragment fragment;

    public ConsentFormClickListener(SettingsFragment _fragment) {this.fragment = _fragment;}

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
	    SettingsFragment f = this.fragment;
        AppState state = AppState.getInstance();
        // The activity is read at click time, because the fragment may be attached to a different
        // activity than when this listener was built.
        FragmentActivity activity = f.getActivity();
        ConsentStatusCallback statusCallback = new ConsentStatusCallback();
        ConsentForm consentForm = state.consentForm;
        // Only when a consent form is available
        if (consentForm != null)
        {
            ConsentLoadCallback loadCallback = new ConsentLoadCallback(state,
                                                                       activity,
                                                                       statusCallback
            );
            consentForm.show(activity,
                                   loadCallback);
        }
        // True marks the click as handled even when no form was shown, so the preference performs
        // no default action.
        return true;
    }
}
