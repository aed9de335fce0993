// Stand-in for the argument checks of Google Play services (see README), under the names the maps code calls.
package app.checks;

public final class Checks extends checks.Preconditions {
}
