// Stand-in for part of the Google Maps SDK, which needs Google Play services (see README): the step that calls the map's onResume.
package app.lifecycle;

public final class ResumeStep extends LifecycleHelper.Step {
    public final LifecycleHelper helper;

    public ResumeStep(LifecycleHelper helper) {
        super(5);
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.delegate.onResume();
    }
}
