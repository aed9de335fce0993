package support;

/**
 * Enum values kept as ints 1..n (value = ordinal + 1), as they are stored in bundles.
 */
public final class IntEnums {
    private IntEnums() {
    }

    /** The ordinal of a value: value - 1. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** All values of an enum with n constants: {1, ..., n}, indexed by ordinal. */
    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
