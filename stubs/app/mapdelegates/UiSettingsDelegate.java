// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the UI settings' remote
// delegate: applyDefaults() turns on the default controls (the my-location button).
package app.mapdelegates;

import android.os.RemoteException;

public interface UiSettingsDelegate {
    void applyDefaults() throws RemoteException;
}
