// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the map's UI settings as the
// maps code names them, with their remote delegate; UiSettings extends them.
package mapui;

public abstract class MapUiSettings {
    /** Set by the settings object; it implements the delegate interfaces the callers cast it to. */
    public Object delegate;
}
