/*
 * Holds a car context and a lifecycle and builds a new ScreenManager from them each time create is
 * called.
 */
package androidx.car.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Objects;

import managers.Manager;
import managers.ManagerFactory;

/**
 * A factory for creating {@link ScreenManager} instances.
 */
public final class ScreenManagerFactory implements ManagerFactory {
    public final e0_2 carContext;
    public final Lifecycle lifecycle;

    @Override
    public final Manager create() {
        // Only carContext is null-checked here; lifecycle is passed through as given, even if
        // null.
        return new ScreenManager(
                Objects.requireNonNull(carContext),
                lifecycle);
    }

    public ScreenManagerFactory(e0_2 carContext,
            LifecycleRegistry lifecycle) {
        this.carContext = carContext;
        this.lifecycle = lifecycle;
    }
}
