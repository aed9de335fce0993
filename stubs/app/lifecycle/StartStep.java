// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the step that calls the map's onStart.
package app.lifecycle;

public final class StartStep extends LifecycleHelper.Step {
    public final LifecycleHelper helper;

    public StartStep(LifecycleHelper helper) {
        super(4);
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.delegate.onStart();
    }
}
