// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the step that makes the map.
package app.lifecycle;

import android.os.Bundle;

public final class CreateStep extends LifecycleHelper.Step {
    public final LifecycleHelper helper;
    public final Bundle savedInstanceState;

    public CreateStep(LifecycleHelper helper, Bundle savedInstanceState) {
        super(1);
        this.helper = helper;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void run() {
        helper.view.onCreate(savedInstanceState);
        helper.delegate = helper.view;
    }
}
