package app.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Methoden zur Voraussetzungserüfung
 */
public final class LocationPermissions {

    /**
     * Prüft, ob die Ortsbestimmung gestattet ist.
     *
     * @param context der Anwendungskontext
     * @return true, falls gestattet
     */
    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough, so true may mean that only approximate location is allowed.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
