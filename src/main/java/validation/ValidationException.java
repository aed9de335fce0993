package validation;

/**
 * An icon-config entry that cannot be used (missing field, bad colour or factor).
 */
public final class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
