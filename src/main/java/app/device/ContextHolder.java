package app.device;

import android.content.Context;

import maps.MapWrapper;

import app.config.DataModel;
import app.poi.LocationSource;

public final class ContextHolder implements MapWrapper.ContextAware {

    /**
     * Set once in the constructor and never reassigned.
     */
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /**
     * While a searched address is shown, the button brings back the places around the device (if location may be
     * used); the map then centres on the location as usual.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        DataModel dm = DataModel.getInstance();
        if (dm.state.source != LocationSource.eUserLocation && LocationPermissions.hasLocationPermission(context)) {
            dm.setState(LocationSource.eUserLocation);
        }
        return false;
    }
}
