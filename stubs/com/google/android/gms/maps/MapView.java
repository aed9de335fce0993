// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A view showing a GoogleMap. The host forwards its lifecycle (onCreate ... onDestroy); the map exists from onCreate
 * on and is handed to getMapAsync callbacks on the main thread. Drags pan the camera, taps go to the map.
 */
public class MapView extends FrameLayout implements app.lifecycle.LifecycleDelegate {
    private static final String STATE_KEY = "com.google.android.gms.maps.MapView.camera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();
    /** The lifecycle helper the host's lifecycle goes through (see app.lifecycle.LifecycleHelper). */
    public final app.lifecycle.LifecycleHelper p = new app.lifecycle.LifecycleHelper(this);
    private GoogleMap map;
    boolean destroyed;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            GoogleMap ready = map;
            handler.post(() -> callback.onMapReady(ready));
        }
    }

    /** The callback gets the map at its next rest, once; searching there moves the camera again. */
    public void addCameraMoveListener(mapapi.CameraIdleCallback callback) {
        // The Maps SDK's MapView has no such method; this stub adds it.
        OnMapReadyCallback register = ready -> ready.setOnCameraIdleListener(() -> {
            ready.setOnCameraIdleListener(null);
            callback.onCameraIdle((mapapi.MapWrapper) ready);
        });
        if (map != null) {
            register.onMapReady(map);
        } else {
            getMapAsync(register);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        if (map == null) {
            Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
            map = new mapapi.MapWrapper(this, state == null ? null
                    : CameraPosition.fromLatLngZoom(new LatLng(state.getDouble("lat"), state.getDouble("lng")), state.getFloat("zoom")));
            for (OnMapReadyCallback callback : pending) {
                getMapAsync(callback);
            }
            pending.clear();
        }
    }

    /**
     * Start, resume, pause, stop and low-memory are empty in this stub, unlike the SDK, where
     * these calls drive the map's rendering and resources.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        if (map != null) {
            map.updateLocationLayer();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            Bundle state = new Bundle();
            CameraPosition camera = map.getCameraPosition();
            state.putDouble("lat", camera.target.latitude);
            state.putDouble("lng", camera.target.longitude);
            state.putFloat("zoom", camera.zoom);
            outState.putBundle(STATE_KEY, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        // Only one-finger panning and taps are handled; the SDK map also zooms by pinch and double
        // tap and flings, which this stub does not.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    map.drag(event.getX() - lastX, event.getY() - lastY, !dragging);
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
