package tracing;

import com.google.firebase.components.ComponentRegistrar;

import i8.c_2;
import i8.g_2;

import java.util.ArrayList;
import java.util.List;

/** Wraps every named component of a registrar so that its creation is traced. */
public final class TracingRegistrar implements g_2 {

    /**
     * Returns the registrar's components. Every component that has a name is replaced by a copy
     * whose factory adds tracing during creation.
     *
     * @param componentList The registrar whose components are transformed.
     */
    @Override
    public final List<c_2<?>> a(ComponentRegistrar componentList) {
        List<c_2<?>> result = new ArrayList<>();
        for (c_2<?> c : componentList.getComponents()) {
            String traceName = c.a;
            // Components without a name pass through unchanged. A named one is rebuilt with every
            // other field copied, and the sixth slot holds a TracedComponent that wraps the
            // original. The list keeps the registrar's order.
            if (traceName != null) {
                c = new c_2<>(
                        traceName, c.b, c.c, c.d, c.e, new TracedComponent(traceName, c), c.g);

            }
            result.add(c);
        }
        return result;
    }
}
