package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local POI database of the cash builds: the SQLite file "pois.db" with the table pois (name, street,
 * city, postalCode, info, lat, lon). DatabaseUpdateTask fills it from the download and DataModel reads the
 * places around the origin from it. lat and lon are REAL, so the query's text arguments compare as numbers.
 */
public class PoiDatabase {

    public static PoiDatabase instance;

    public final Context context;
    public final SQLiteDatabase database;

    public PoiDatabase(Context context) {
        this.context = context;
        database = context.openOrCreateDatabase("pois.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS pois (name TEXT, street TEXT, city TEXT, postalCode TEXT,"
                + " info TEXT, lat REAL, lon REAL)");
    }

    public static PoiDatabase getInstance() {
        return instance;
    }
}
