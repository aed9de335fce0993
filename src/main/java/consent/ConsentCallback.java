package consent;

/**
 * Told when the consent form has been dismissed.
 */
public interface ConsentCallback {

    void onFormDismissed();
}
