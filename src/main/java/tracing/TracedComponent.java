package tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that runs the wrapped component's factory inside a trace section named after the
 * component.
 */
public final class TracedComponent implements ComponentFactory {

    public final String componentName;
    public final Component delegate;

    public TracedComponent(String componentName, Component delegate) {
        this.componentName = componentName;
        this.delegate = delegate;
    }

    @Override
    public final Object create(ComponentContainer c) {
        String name = componentName;
        Component bindingDelegate = delegate;
        // beginSection sits inside try and endSection in finally, so every begun section is closed
        // even when the factory throws. Android trace sections must end on the thread that began
        // them, and this keeps both calls on one thread.
        try {
            Trace.beginSection(name);
            return bindingDelegate.getFactory().create(c);
        } finally {
            Trace.endSection();
        }
    }

}
