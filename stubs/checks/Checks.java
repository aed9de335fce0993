// Stand-in for the argument checks of Google Play services (see README), under the names the maps code calls.
package checks;

public final class Checks extends Preconditions {
    public static <T> T requireNonNull(T reference) {
        return checkNotNull(reference);
    }
}
