package androidx.car.app;

import androidx.car.app.model.Template;

import androidx.car.app.model.TemplateWrapper;
import androidx.car.app.utils.ThreadUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

/**
 * Base for screens. It holds the car context and its own lifecycle registry, and subclasses supply
 * the template through createTemplate.
 */
public abstract class BaseCarScreen implements LifecycleOwner
{
    public final CarContext carContext;
    public TemplateWrapper templateWrapper;
    public final LifecycleRegistry lifecycleRegistry;
    public final OnScreenResultListener savedStateRegistry;
    public boolean isAttached;
    
    
    public abstract Template createTemplate();
    
    @Override
    public final Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }
    
    /**
     * The event is wrapped in a RunnableTask and passed to o_2.b instead of being applied to
     * lifecycleRegistry here.
     */
    public final void dispatchLifecycleEvent(final Lifecycle.Event event) {
        ThreadUtils.runOnMain(() -> {
            if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    savedStateRegistry.onScreenResult(null);
                }
                lifecycleRegistry.handleLifecycleEvent(event);
            }
        });
    }
    
    
    /**
     * carContext must not be null. Both registries are created before the check.
     */
    public BaseCarScreen(final CarContext carContext) {
        this.lifecycleRegistry = new LifecycleRegistry(this);
        this.savedStateRegistry = result -> { };
        Objects.requireNonNull(carContext);
        this.carContext = carContext;
    }
}
