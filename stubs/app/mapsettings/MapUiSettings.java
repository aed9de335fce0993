// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map's UI settings under
// the name PoiMapFragment uses; UiSettings extends them.
package app.mapsettings;

public abstract class MapUiSettings extends mapui.MapUiSettings {
}
