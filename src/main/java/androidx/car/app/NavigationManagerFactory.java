/*
 * Holds a car context, a configuration and a lifecycle, and builds a new NavigationManager from
 * them on each create call, null-checking all three only when create runs.
 */
package androidx.car.app;

import androidx.car.app.navigation.NavigationManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

import managers.Manager;
import managers.ManagerFactory;

/**
 * A factory for creating {@link NavigationManager} instances.
 */
public final class NavigationManagerFactory implements ManagerFactory {
    public final e0_2 carContext;
    public final l0_2 configuration;
    public final Lifecycle lifecycle;

    @Override
    public final Manager create() {
        // The constructor stores its arguments unchecked, so a null one first fails here with a
        // NullPointerException. The LifecycleRegistry passed in is used only through its Lifecycle
        // type.
        return new NavigationManager(
                Objects.requireNonNull(carContext),
                Objects.requireNonNull(configuration),
                Objects.requireNonNull(lifecycle));
    }

    public NavigationManagerFactory(e0_2 carContext,
            l0_2 configuration,
            LifecycleRegistry lifecycle) {
        this.carContext = carContext;
        this.configuration = configuration;
        this.lifecycle = lifecycle;
    }
}
