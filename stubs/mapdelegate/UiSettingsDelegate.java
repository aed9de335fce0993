// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the UI settings' remote
// delegate: apply() turns on the default controls (the my-location button).
package mapdelegate;

import android.os.RemoteException;

public interface UiSettingsDelegate {
    void apply() throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;
}
