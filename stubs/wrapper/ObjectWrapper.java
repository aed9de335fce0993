// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the wrapper that carries an
// object across the remote interface.
package wrapper;

public final class ObjectWrapper<T> {
    public final T value;

    public ObjectWrapper(T value) {
        this.value = value;
    }
}
