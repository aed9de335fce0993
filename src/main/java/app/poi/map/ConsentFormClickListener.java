package app.poi.map;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.internal.consent_sdk.zzay;

import consent.AppState;
import consent.ConsentLoadCallback;
import consentform.ConsentFormHandle;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

/**
 * Preference click handler that opens the consent form held by AppState. When no form is
 * available, the click does nothing.
 */
public final class ConsentFormClickListener
    implements Preference.e_2
{
    public final SettingsFragment fragment;

    public ConsentFormClickListener(SettingsFragment _fragment) {this.fragment = _fragment;}

    @Override
    public void a(Preference preference)
    {
	    SettingsFragment f = this.fragment;
        AppState state = AppState.getInstance();
        FragmentActivity activity = f.getActivity();
        ConsentStatusCallback statusCallback = new ConsentStatusCallback();
        ConsentFormHandle consentForm = state.consentForm;
        // Only when a consent form is available
        if (consentForm != null)
        {
            // statusCallback is handed to ConsentLoadCallback together with the state and the
            // activity.
            ConsentLoadCallback loadCallback = new ConsentLoadCallback(state,
                                                                       activity,
                                                                       statusCallback
            );
            ((zzay) consentForm).a(activity,
                                   loadCallback);
        }
    }
}
