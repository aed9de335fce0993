package tracing;

import android.os.Trace;

import i8.c0_2;
import i8.c_2;
import i8.f_2;

/**
 * Factory that runs the wrapped component's factory inside a trace section named after the
 * component.
 */
public final class TracedComponent implements f_2 {

    public final String componentName;
    public final c_2 delegate;

    public TracedComponent(String componentName, c_2 delegate) {
        this.componentName = componentName;
        this.delegate = delegate;
    }

    @Override
    public final Object c(c0_2 c) {
        String name = componentName;
        c_2 bindingDelegate = delegate;
        // beginSection sits inside try and endSection in finally, so every begun section is closed
        // even when the factory throws. Android trace sections must end on the thread that began
        // them, and this keeps both calls on one thread.
        try {
            Trace.beginSection(name);
            return bindingDelegate.f.c(c);
        } finally {
            Trace.endSection();
        }
    }

}
