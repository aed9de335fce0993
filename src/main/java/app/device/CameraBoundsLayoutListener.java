package app.device;

import android.os.RemoteException;
import android.view.View;

import checks.Preconditions;

import com.google.android.gms.maps.model.LatLngBounds;

import maps.MapWrapper;

import mapsfactory.CameraUpdateFactoryDelegate;

import mapsmodel.MapRuntimeException;

import wrapper.CameraUpdate;

/**
 * Ein {@link android.view.View.OnLayoutChangeListener} für Karten, der die Kamera auf einen Ausschnitt setzt, sobald
 * die Ansicht eine Größe hat.
 */
public final class CameraBoundsLayoutListener implements View.OnLayoutChangeListener {

    /**
     * Die Kartenansicht.
     */
    public final View view;

    /**
     * Der Abstand zum Rand.
     */
    public final int padding;

    /**
     * Der Animationsmodus.
     */
    public final int mode;

    /**
     * Referenz auf die Karte.
     */
    public final MapWrapper map;

    /**
     * Maximaler Ausschnitt.
     */
    public final LatLngBounds bounds;

    /**
     * Erzeuge einen Listener.
     *
     * @param view    die Kartenansicht
     * @param padding der Abstand zum Rand, falls erforderlich
     * @param mode    the mode of positional interpolation between camera views
     * @param map     die Objekte auf der Karte
     * @param bounds  ein beschreibendes Begrenzungsechteck
     */
    public CameraBoundsLayoutListener(View view, int padding, int mode, MapWrapper map, LatLngBounds bounds) {
        this.view = view;
        this.padding = padding;
        this.mode = mode;
        this.map = map;
        this.bounds = bounds;
    }

    /**
     * Layout passes before the view has a usable size are ignored. The first pass with a non-zero
     * dim moves the camera and unregisters this listener.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // Padding is capped at a third of the smaller side, e.g. 900×1500 px with padding 100
        // gives min(300, 500, 100) = 100. A zero width, height or padding keeps dim at 0.
        int dim = Math.min(Math.min(view.getWidth() / 3, view.getHeight() / 3), padding);
        if (dim != 0) {
            // The listener is removed before the camera calls, so a failure below is not retried
            // on a later layout.
            view.removeOnLayoutChangeListener(this);
            CameraUpdate cu;
            if (bounds == null) {
                // Missing bounds only surfaces here, after the listener is already unregistered.
                throw new NullPointerException("bounds must not be null");
            }
            try {
                CameraUpdateFactoryDelegate paramCameraUpdateFactoryDelegate = new CameraUpdateFactoryDelegate();
                Preconditions.checkNotNull(paramCameraUpdateFactoryDelegate, "CameraUpdateFactory is not initialized");
                // dim is the padding kept between the bounds and the view edges.
                CameraUpdate update = paramCameraUpdateFactoryDelegate.newLatLngBounds(bounds, dim);
                Preconditions.checkNotNull(update);
                cu = update;
            } catch (RemoteException localRemoteException) {
                throw new MapRuntimeException(localRemoteException);
            }
            // Modus 1 animiert die Kamera, sonst wird sie direkt versetzt
            if (mode == 1) {
                try {
                    map.delegate.animateCamera(cu);
                } catch (RemoteException e) {
                    throw new MapRuntimeException(e);
                }
            } else {
                try {
                    map.delegate.moveCamera(cu);
                } catch (RemoteException e) {
                    throw new MapRuntimeException(e);
                }
            }
        }
    }
}
