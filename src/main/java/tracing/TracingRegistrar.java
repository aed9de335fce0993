package tracing;

import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/** Wraps every named component of a registrar so that its creation is traced. */
public final class TracingRegistrar implements ComponentRegistrarProcessor {

    /**
     * Returns the registrar's components. Every component that has a name is replaced by a copy
     * whose factory adds tracing during creation.
     *
     * @param componentList The registrar whose components are transformed.
     */
    @Override
    public final List<Component<?>> processRegistrar(ComponentRegistrar componentList) {
        List<Component<?>> result = new ArrayList<>();
        for (Component<?> c : componentList.getComponents()) {
            String traceName = c.getName();
            // Components without a name pass through unchanged. A named one is rebuilt with every
            // other field copied, and the sixth slot holds a TracedComponent that wraps the
            // original. The list keeps the registrar's order.
            if (traceName != null) {
                c = c.withFactory(new TracedComponent(traceName, c));

            }
            result.add(c);
        }
        return result;
    }
}
