/*
 * When the consent form is dismissed, copies the consent info from AppState into ConsentManager.
 */
package app.poi.map;

import consent.AppState;
import consent.ConsentCallback;

import privacy.ConsentManager;

public final class ConsentStatusCallback
	implements ConsentCallback
{
	@Override
	public void onFormDismissed()
	{
		ConsentManager.getInstance().setConsentInfo(AppState.getInstance().getConsentInfo());
	}
}
