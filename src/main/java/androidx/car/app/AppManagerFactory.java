/*
 * Holds a car context, a configuration and a lifecycle, and builds a new AppManager from them on
 * each create call, checking each of the three for null at that moment rather than when the
 * factory is constructed.
 */
package androidx.car.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

import managers.Manager;
import managers.ManagerFactory;

/**
 * A factory for creating {@link AppManager} instances.
 */
public final class AppManagerFactory implements ManagerFactory {
    public final e0_2 carContext;
    public final l0_2 configuration;
    public final Lifecycle lifecycle;

    @Override
    public final Manager create() {
        // A null passed to the constructor is not caught there; it surfaces here as a
        // NullPointerException the first time create runs.
        return new AppManager(
                Objects.requireNonNull(carContext),
                Objects.requireNonNull(configuration),
                Objects.requireNonNull(lifecycle));
    }

    public AppManagerFactory(e0_2 carContext,
            l0_2 configuration,
            LifecycleRegistry lifecycle) {
        this.carContext = carContext;
        this.configuration = configuration;
        this.lifecycle = lifecycle;
    }
}
