package androidx.car.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

import androidx.car.app.managers.Manager;
import androidx.car.app.managers.ManagerFactory;

/**
 * A factory for creating {@link AppManager} instances.
 */
public final class AppManagerFactory implements ManagerFactory {
    public final CarContext carContext;
    public final HostDispatcher configuration;
    public final Lifecycle lifecycle;

    /**
     * Null checks run here, not in the constructor, so a null argument fails only when create is
     * called. Each call returns a new AppManager.
     */
    @Override
    public final Manager create() {
        return new AppManager(
                Objects.requireNonNull(carContext),
                Objects.requireNonNull(configuration),
                Objects.requireNonNull(lifecycle));
    }

    public AppManagerFactory(CarContext carContext,
            HostDispatcher configuration,
            LifecycleRegistry lifecycle) {
        this.carContext = carContext;
        this.configuration = configuration;
        this.lifecycle = lifecycle;
    }
}
