/*
 * Success callback for LocationActivity's settings check; it ignores the result object and starts
 * continuous location updates on the activity it was created with.
 */
package app.location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationUpdateStarter implements OnSuccessListener<Object> {
    public final LocationActivity activity;

    public LocationUpdateStarter(LocationActivity locationActivity) {
        this.activity = locationActivity;
    }

    // Location settings are satisfied, so location updates can start.
    @Override
    public final void onSuccess(Object result) {
        this.activity.requestLocationUpdates();
    }
}
