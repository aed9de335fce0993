package app.config;

import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.ServerState;

/**
 * Wird vom Datenmodell über Änderungen der POIs, der Ausrichtung, der Quelle und des Serverzustands informiert.
 */
public interface DataModelListener {

    void onDataChanged(ChangeDetail change);

    void onOrientationChanged(float azimuth);

    void onSourceChanged(LocationSource source);

    void onStateChanged(ServerState state);
}
