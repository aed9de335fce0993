// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the delegate a MapView's
// lifecycle helper forwards to once the map is made (the MapView itself).
package app.lifecycle;

import android.os.Bundle;

public interface LifecycleDelegate {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);
}
