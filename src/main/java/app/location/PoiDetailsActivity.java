/*
 * Rebuilds a Place2 from the "poi" bundle extra of its intent. While in the foreground, it listens
 * to the DataModel singleton and rotates a compass view. It joins the model's listeners and starts
 * its sensors on resume; on pause it leaves the listeners and unregisters the model from the
 * sensor manager. Orientation updates therefore arrive only between resume and pause. Data,
 * server-state and source changes are ignored.
 */
package app.location;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.config.DataModel;
import app.config.DataModelListener;
import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.ServerState;
import de.alratia.osmlocator.base.views.CompassView;
import de.alratia.pharmacylocator.R;

/**
 * Shows details of the place.
 */
public class PoiDetailsActivity
        extends AppCompatActivity
        implements DataModelListener {

    public Place2 poiDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("poi");
        // Runs on every create, including after recreation, so poiDetails always comes from the
        // intent extra and never from savedInstanceState.
        this.poiDetails = Place2.fromBundle(bundle);
    }

    @Override
    public final void onPause() {
        super.onPause();
        DataModel.getInstance().listeners.remove(this);
        DataModel dataModel = DataModel.getInstance();
        // The model itself is the registered sensor listener, so this stops all of the model's
        // sensor updates, not only those meant for this activity.
        dataModel.sensorManager.unregisterListener(dataModel);
    }

    @Override
    public final void onResume() {
        super.onResume();
        DataModel.getInstance().listeners.add(this);
        DataModel.getInstance().registerSensors();
    }

    @Override
    public final void onOrientationChanged(float offset) {
        // Looked up on every update; the compass view sits inside the poiDetailsListItem view.
        View listItem = findViewById(R.id.poiDetailsListItem);
        CompassView compassView
                = (CompassView) listItem.findViewById(R.id.listItemCompassView);
        // Redraw only if the heading changed by more than 0.1
        if (Math.abs(compassView.rotation - offset) > 0.1f) {
            // Example: with a rotation of 10.0, an offset of 10.05 differs by only 0.05 and is
            // dropped. An offset of 10.2 is stored and triggers a redraw.
            compassView.rotation = offset;
            compassView.invalidate();
        }
    }

    @Override
    public final void onDataChanged(ChangeDetail searchState) {
    }

    @Override
    public final void onStateChanged(ServerState serverState) {
    }

    @Override
    public final void onSourceChanged(LocationSource source) {
    }
}
