// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a failed remote call of the
// my-location layer, rethrown unchecked.
package mapsmodel;

public class RemoteCallException extends RuntimeException {
    public RemoteCallException(Throwable cause) {
        super(cause);
    }
}
