package app.location;

/**
 * Registered by LocationActivity.checkLocationSettings as the success listener of the location
 * settings task.
 */
public final class LocationUpdateStarter implements m6.h_2 {
    public final LocationActivity activity;

    public LocationUpdateStarter(LocationActivity locationActivity) {
        this.activity = locationActivity;
    }

    // Location settings are satisfied, so location updates can start.
    @Override
    public final void c(Object result) {
        this.activity.requestLocationUpdates();
    }
}
