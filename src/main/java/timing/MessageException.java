package timing;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Checked exception whose detail message must not be empty.
 */
public class MessageException extends Exception {

    /**
     * Exception without a message.
     */
    @Deprecated
    public MessageException() {
    }

    /**
     * @param message detail message, must not be empty
     */
    public MessageException(String message) {
        // Java requires the superclass constructor call first, so o_2.g receives the message only
        // after Exception has stored it.
        super(message);
        Preconditions.checkNotEmpty(message, "Detail message must not be empty");
    }

    /**
     * @param message detail message, must not be empty
     * @param cause   exception that caused this one
     */
    public MessageException(String message, Exception cause) {
        super(message, cause);
        Preconditions.checkNotEmpty(message, "Detail message must not be empty");
    }
}
