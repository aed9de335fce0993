/*
 * Two-valued enum keyed into PlaceKey; PlaceKeyState stores it by ordinal, so constant order
 * matters.
 */
package app.poi;

public enum LocationSource {
    eUserLocation,
    eSearchLocation
}
