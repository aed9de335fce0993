// Stand-in for Google Play services (location and its availability check), which need Google's app: see README.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location client (public API names). Google's location service is
 * not available here, so the fixes come from the device's android.location.LocationManager: the priority
 * picks the providers (high accuracy: gps and network, passive: passive, else network).
 */
public class FusedLocationProviderClient {
    /**
     * Fixes come from every provider in the device's LocationManager. So the newest last known fix
     * wins even from a provider that is off, whereas the real client returns its own fused
     * provider's last location.
     */
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static List<String> providers(LocationManager locationManager, int priority) {
        List<String> wanted = priority == Priority.PRIORITY_HIGH_ACCURACY ? List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : priority == Priority.PRIORITY_PASSIVE ? List.of(LocationManager.PASSIVE_PROVIDER) : List.of(LocationManager.NETWORK_PROVIDER);
        List<String> present = new ArrayList<>(wanted);
        present.retainAll(locationManager.getAllProviders());
        return present;
    }

    private void checkPermission() {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
        }
    }

    /** The newest last known fix of the device's providers, or null. */
    public Task<Location> getLastLocation() {
        checkPermission();
        Location best = null;
        // Each provider is read, enabled or not, and the fix with the latest getTime wins; with no
        // fix anywhere the task still succeeds, with a null result.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        checkPermission();
        removeLocationUpdates(callback);
        // Each fix arrives alone in its own LocationResult, whereas the real client can batch
        // several fixes into one result.
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        for (String provider : providers(locationManager, request.getPriority())) {
            // Only the request's min update interval reaches LocationManager, as its minimum time,
            // with a minimum distance of 0. The request's interval is ignored here, whereas the
            // real client uses it as the desired update rate.
            locationManager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(), 0f, listener,
                    looper != null ? looper : Looper.myLooper());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * A last known fix of at most 30 s, else the next fix of the priority's providers; null when none of
     * them is enabled. The cancellation token stops the wait.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        checkPermission();
        TaskCompletionSource<Location> source = cancellationToken != null ? new TaskCompletionSource<>(cancellationToken) : new TaskCompletionSource<>();
        List<String> enabled = new ArrayList<>();
        for (String provider : providers(locationManager, priority)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && System.currentTimeMillis() - last.getTime() <= 30000) {
                source.trySetResult(last);
                return source.getTask();
            }
            if (locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        if (enabled.isEmpty()) {
            source.trySetResult(null);
            return source.getTask();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> locationManager.removeUpdates(listener));
        }
        for (String provider : enabled) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
        return source.getTask();
    }
}
