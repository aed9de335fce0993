package app.device;

import android.content.Context;

import maps.MapWrapper;

public final class ContextHolder implements MapWrapper.ContextAware {

    /**
     * Set once in the constructor and never reassigned.
     */
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
