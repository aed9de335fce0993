package support;

public final class TextBuilders {
    private TextBuilders() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }
}
