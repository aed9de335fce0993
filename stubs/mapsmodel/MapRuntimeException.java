// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a failed remote map call,
// rethrown unchecked.
package mapsmodel;

public class MapRuntimeException extends RuntimeException {
    public MapRuntimeException(Throwable cause) {
        super(cause);
    }
}
