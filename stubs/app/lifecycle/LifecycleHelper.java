// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): a MapView's lifecycle helper
// (MapView.p): steps wait until the create step has made the delegate, and are then run in order.
package app.lifecycle;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

public final class LifecycleHelper {
    public final MapView view;
    /** null until the create step has run. */
    public LifecycleDelegate delegate;
    /** The state handed to run() while there is no delegate yet. */
    public Bundle savedState;
    private final ArrayList<Step> pending = new ArrayList<>();

    public LifecycleHelper(MapView view) {
        this.view = view;
    }

    public abstract static class Step {
        /** 1 create, 4 start, 5 resume. */
        public final int state;

        protected Step(int state) {
            this.state = state;
        }

        public abstract void run();
    }

    public void run(Bundle savedInstanceState, Step step) {
        if (delegate == null && savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        if (delegate == null && !(step instanceof CreateStep)) {
            pending.add(step);
            return;
        }
        step.run();
        if (delegate != null) {
            savedState = null;
            for (Step waiting : pending) {
                waiting.run();
            }
            pending.clear();
        }
    }

    /** Drops the waiting steps of this state and later ones. */
    public void cancelPendingSteps(int state) {
        pending.removeIf(step -> step.state >= state);
    }

    /** The stand-in always makes its map, so there is never a fallback to show. */
    public static void showFallback(MapView view) {
    }
}
