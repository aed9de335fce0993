/*
 * Declares an empty marker interface; implementing it adds no methods or behaviour.
 */
package androidx.car.app;

public interface CarAppMarker {
}
