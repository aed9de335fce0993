/*
 * Base activity that gets the user's location from the fused location provider and passes it to
 * the shared DataModel. onStart either checks the location settings, when permission is held, or
 * asks for permission when the model's source is the user location. The permission result, the
 * settings check and the settings-resolution result all lead to requestLocationUpdates, and onStop
 * removes the updates again. DataModel.locationPending records that permission was refused;
 * listeners are notified only when it flips. onCreate also writes default preferences and the
 * first start time, and onResume checks Play services and may start a periodic database update.
 */
package app.location;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import de.alratia.pharmacylocator.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.google.android.gms.location.LocationServices;

import com.google.android.gms.location.LocationSettingsRequest;

import app.config.DataModel;
import app.database.DatabaseUpdateTask;
import app.device.LocationPermissions;
import app.device.PackageNames;
import logging.ErrorLogger;
import app.poi.ChangeDetail;
import app.poi.LocationSource;

public class LocationActivity extends AppCompatActivity {
    /**
     * All three are created in onCreate. The same locationCallback instance is passed both to
     * requestLocationUpdates and to removeLocationUpdates, so replacing it would leave updates
     * running after onStop.
     */
    public FusedLocationProviderClient locationClient;
    public LocationResultListener locationCallback;
    public LocationRequest locationRequest;

    // Checks location availability and then the location settings; success starts updates.
    public final void checkLocationSettings() {
        // Clears locationPending and notifies listeners only on a true-to-false change, so a check
        // with nothing pending sends no full-change notification.
        DataModel dataModel = DataModel.getInstance();
        boolean wasPending = dataModel.locationPending;
        dataModel.locationPending = false;
        if (wasPending) {
            dataModel.notifyListeners(ChangeDetail.eFullChange);
        }
        try {
            UserLocationListener completion = new UserLocationListener();
            // The last known location is fetched at once through UserLocationListener; continuous
            // updates wait until the settings check succeeds.
            this.locationClient.getLastLocation().addOnSuccessListener(this, completion);
            ArrayList arrayList = new ArrayList();
            LocationRequest locationRequest = this.locationRequest;
            // A null request is left out, which would give a settings request with no location
            // requests in it.
            if (locationRequest != null) {
                arrayList.add(locationRequest);
            }
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).build();
            LocationFailureHandler locationFailureHandler = new LocationFailureHandler(this);
            // Success starts updates through LocationUpdateStarter and failure goes to
            // LocationFailureHandler; both listeners are bound to this activity.
            LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest)
                    .addOnSuccessListener(this, new LocationUpdateStarter(this)).addOnFailureListener(this, locationFailureHandler);
        } catch (SecurityException e) {
            // A SecurityException here means location permission is missing; it is only logged,
            // and no updates start.
            ErrorLogger.getInstance().logException(e);
        }
    }

    public final void requestLocationUpdates() {
        try {
            // Results are delivered on the main looper to LocationResultListener. With the request
            // built in onCreate, this means high-accuracy updates every 5 s, and never faster than
            // every 2 s.
            this.locationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            ErrorLogger.getInstance().log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 7774 is the request code LocationFailureHandler uses when it starts the settings
        // resolution.
        if (requestCode != 7774) {
            return;
        }
        // -1 is RESULT_OK: the user fixed the settings, so updates start. Any other result only
        // shows a toast.
        if (resultCode == -1) {
            requestLocationUpdates();
        } else {
            Toast.makeText(this, R.string.error_obtaining_location, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.locationCallback = new LocationResultListener();
        // Priority 100 is high accuracy, with a 5000 ms update interval.
        LocationRequest.Builder builder = new LocationRequest.Builder(100, 5000L);
        builder.setMinUpdateIntervalMillis(2000L);
        this.locationRequest = builder.build();
        String packageName = getPackageName();
        String preferencesName = packageName + "_preferences";
        // Writes the default preference values into the app's default preferences file.
        SharedPreferences defaultValuesPreferences = getSharedPreferences("_has_set_default_values", 0);
        // The final true makes the defaults be read again on each creation, so newly added keys
        // get their defaults while values already stored are kept.
        androidx.preference.PreferenceManager.setDefaultValues(this, preferencesName, 0, R.xml.preferences, true);
        defaultValuesPreferences.edit().putBoolean("_has_set_default_values", true).apply();
        // -1 means no first start has been recorded, so the start time is written only once.
        if (PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.first_start_key), -1L) == -1) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            edit.putLong(getString(R.string.first_start_key), System.currentTimeMillis());
            edit.apply();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 7775 is the code onStart uses for its permission request.
        if (requestCode != 7775) {
            return;
        }
        boolean changed = false;
        boolean granted = false;
        for (int i = 0; i < permissions.length; i++) {
            // Fine or coarse access alone is enough, and 0 is PERMISSION_GRANTED. For example,
            // coarse granted with fine denied still goes on to the settings check.
            if ((permissions[i].equals("android.permission.ACCESS_FINE_LOCATION") || permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) && grantResults[i] == 0) {
                granted = true;
                break;
            }
        }
        if (granted) {
            checkLocationSettings();
            return;
        }
        // Permission was denied: locationPending is set, and listeners are notified only if it was
        // false before, which mirrors checkLocationSettings.
        DataModel dataModel = DataModel.getInstance();
        if (!dataModel.locationPending) {
            changed = true;
        }
        dataModel.locationPending = true;
        if (changed) {
            dataModel.notifyListeners(ChangeDetail.eFullChange);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(this);
        // Shows the Play services error dialog for the status codes 1, 2, 3 and 9.
        if (status != 0 && (status == 1 || status == 2 || status == 3 || status == 9)) {
            Dialog dialog = apiAvailability.getErrorDialog(this, status, 7773, null);
            if (dialog != null) {
                dialog.show();
            }
        }
        if (PackageNames.isCashApp(this)) {
            long lastUpdate = PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.db_update_date), -1L);
            // The interval preference is a millisecond count stored as a string and defaults to
            // the weekly value; -1 turns updates off. When no update date is recorded, lastUpdate
            // is -1, so the elapsed time is huge and an update runs.
            long parseLong = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.db_update_interval_key), getString(R.string.value_weekly)));
            if (parseLong != -1 && System.currentTimeMillis() - lastUpdate > parseLong) {
                // Any running update task is cancelled and replaced, so runningTask refers to one
                // task at a time.
                AsyncTask asyncTask = DatabaseUpdateTask.runningTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                DatabaseUpdateTask databaseUpdateTask = new DatabaseUpdateTask(this, 1, null);
                DatabaseUpdateTask.runningTask = databaseUpdateTask;
                databaseUpdateTask.execute(new Void[0]);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without permission, the user is prompted only when the model's source is the user
        // location; other sources never trigger the request.
        if (LocationPermissions.hasLocationPermission(this)) {
            checkLocationSettings();
        } else if (DataModel.getInstance().state.source == LocationSource.eUserLocation) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 7775);
        }
    }

    // Stops the location updates.
    @Override
    public void onStop() {
        super.onStop();
        LocationResultListener callback = this.locationCallback;
        // Throws if onStop runs before onCreate has set the callback.
        if (callback == null) {
            throw new NullPointerException("Listener must not be null");
        }
        this.locationClient.removeLocationUpdates(callback);
    }
}
