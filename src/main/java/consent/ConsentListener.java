package consent;

/**
 * Told when the consent flow has ended, so that the ads can be set up; a dismissed consent form
 * ends the flow too.
 */
public interface ConsentListener extends ConsentCallback {

    void showConsentDialogIfNeeded();

    @Override
    default void onFormDismissed() {
        showConsentDialogIfNeeded();
    }
}
