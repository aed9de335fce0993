package connection;

import android.content.Context;

import database.PoiDatabase;

/**
 * The cash builds' connection to their local POI database. OSMLocatorApplication creates it at start
 * (ConnectionMonitor.instance is PoiDatabase.instance), and DataModel and DatabaseUpdateTask use it as the
 * PoiDatabase.
 */
public final class ConnectionMonitor extends PoiDatabase {

    public ConnectionMonitor(Context context) {
        super(context);
    }
}
