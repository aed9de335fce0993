package timing;

import m5.o_2;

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
        o_2.g("Detail message must not be empty", message);
    }

    /**
     * @param message detail message, must not be empty
     * @param cause   exception that caused this one
     */
    public MessageException(String message, Exception cause) {
        super(message, cause);
        o_2.g("Detail message must not be empty", message);
    }
}
