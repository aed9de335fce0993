/*
 * Provides the base for screens that own their lifecycle: each instance creates a
 * LifecycleRegistry with itself as owner, exposes it through getLifecycle and forwards lifecycle
 * events through o_2.b, while subclasses supply the template through createTemplate.
 */
package androidx.car.app;

import actionbar.RunnableTask;

import androidx.appcompat.widget.r1_2;
import androidx.car.app.model.TemplateWrapper;
import androidx.car.app.model.u_2;
import androidx.car.app.utils.o_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

public abstract class BaseCarScreen implements LifecycleOwner
{
    public final e0_2 carContext;
    public TemplateWrapper templateWrapper;
    public final LifecycleRegistry lifecycleRegistry;
    public final r1_2 savedStateRegistry;
    public boolean isAttached;
    
    
    public abstract u_2 createTemplate();
    
    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }
    
    public final void dispatchLifecycleEvent(final Lifecycle.b_2 event) {
        // The event is not applied to the registry here; it is packed with this screen into a
        // RunnableTask tagged 1 and handed to o_2.b.
        o_2.b(new RunnableTask(1, this, event));
    }
    
    
    public BaseCarScreen(final e0_2 carContext) {
        // The registry is created before carContext is checked, so a null context still throws a
        // NullPointerException two lines below and no usable instance results.
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.savedStateRegistry = new r1_2();
        Objects.requireNonNull(carContext);
        this.carContext = carContext;
    }
}
