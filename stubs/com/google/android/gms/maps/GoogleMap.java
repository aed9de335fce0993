// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: keeps markers, polylines, camera, map type, style and the my-location layer, and calls the
 * listeners when the code or the user (through MapView's touch handling) moves the camera or taps. No tiles are
 * fetched: the view draws a plain ground in the map type's colour with the lines, pins and info window on it.
 */
public class GoogleMap extends maps.MapWrapper {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), Projection.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private int groundColor = 0xfff2efe9;
    private LocationSource locationSource;
    private boolean locationActive;
    private boolean myLocationEnabled;
    private Location myLocation;
    private Marker infoWindowMarker;
    private boolean idlePending;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    protected GoogleMap(MapView view, CameraPosition camera) {
        this.view = view;
        this.uiSettings = new UiSettings(view::invalidate);
        if (camera != null) {
            this.camera = camera;
        }
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(camera, getProjection()), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, true);
    }

    /** Moves at once; the listeners see the same calls as after an animation. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void setCamera(CameraPosition position, int reason, boolean started) {
        if (started && cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = CameraPosition.fromLatLngZoom(position.target, Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, position.zoom)));
        view.invalidate();
        // the camera comes to rest once the moves of this turn of the main loop are done
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate, m -> {
            markers.remove(m);
            if (infoWindowMarker == m) {
                infoWindowMarker = null;
            }
            view.invalidate();
        });
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker and line. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /**
     * Accepts a JSON array of style rules each with "stylers" (answers false and keeps the style for anything
     * else); the colour of the rule for all geometry becomes the ground of the normal map, null restores it.
     */
    public final boolean setMapStyle(MapStyleOptions options) {
        int ground = 0xfff2efe9;
        if (options != null) {
            try {
                JSONArray rules = new JSONArray(options.getJson());
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i);
                    JSONArray stylers = rule.getJSONArray("stylers");
                    for (int j = 0; j < stylers.length(); j++) {
                        if (!rule.has("featureType") && "geometry".equals(rule.optString("elementType")) && stylers.getJSONObject(j).has("color")) {
                            ground = Color.parseColor(stylers.getJSONObject(j).getString("color"));
                        }
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                return false;
            }
        }
        groundColor = ground;
        view.invalidate();
        return true;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setLocationSource(LocationSource source) {
        if (locationActive) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        updateLocationLayer();
    }

    /** Needs a location permission, as on a device. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        updateLocationLayer();
    }

    /** The last position the location source gave while the my-location layer is on. */
    @Deprecated
    public final Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    void updateLocationLayer() {
        // With no location source set, this layer stays off and no position is ever drawn. The
        // real GoogleMap instead falls back to its built-in location provider when the source is
        // null.
        boolean want = myLocationEnabled && locationSource != null && !view.destroyed;
        if (want && !locationActive) {
            locationActive = true;
            locationSource.activate(location -> {
                myLocation = location;
                view.invalidate();
            });
        } else if (!want && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // ---- what the view shows and what a tap on it does

    private float dp(float value) {
        return value * view.getResources().getDisplayMetrics().density;
    }

    private RectF markerRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        float w = icon != null ? icon.getWidth() : dp(22);
        float h = icon != null ? icon.getHeight() : dp(22);
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private String[] infoLines(Marker marker) {
        String snippet = marker.getSnippet();
        return (marker.getTitle() + (snippet == null || snippet.isEmpty() ? "" : "\n" + snippet)).split("\n");
    }

    private RectF infoWindowRect(Marker marker, Projection projection) {
        RectF pin = markerRect(marker, projection);
        paint.setTextSize(dp(14));
        float width = 0;
        String[] lines = infoLines(marker);
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        width += dp(16);
        float height = lines.length * dp(18) + dp(12);
        return new RectF(pin.centerX() - width / 2, pin.top - height - dp(4), pin.centerX() + width / 2, pin.top - dp(4));
    }

    private RectF myLocationButtonRect() {
        return new RectF(view.getWidth() - dp(52), dp(12), view.getWidth() - dp(12), dp(52));
    }

    private boolean myLocationButtonShown() {
        return myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        canvas.drawColor(mapType == MAP_TYPE_NONE ? 0xffe0e0e0 : mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID ? 0xff3d5a40 : groundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(4));
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            RectF r = markerRect(marker, projection);
            if (marker.getIconBitmap() != null) {
                canvas.drawBitmap(marker.getIconBitmap(), r.left, r.top, null);
            } else {
                paint.setColor(0xffd32f2f);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
        }
        if (myLocationEnabled && myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(0xffffffff);
            canvas.drawCircle(p.x, p.y, dp(9), paint);
            paint.setColor(0xff1a73e8);
            canvas.drawCircle(p.x, p.y, dp(7), paint);
        }
        if (myLocationButtonShown()) {
            RectF b = myLocationButtonRect();
            paint.setColor(0xf0ffffff);
            canvas.drawRect(b, paint);
            paint.setColor(0xff616161);
            canvas.drawCircle(b.centerX(), b.centerY(), dp(6), paint);
        }
        if (infoWindowMarker != null) {
            RectF r = infoWindowRect(infoWindowMarker, projection);
            paint.setColor(0xffffffff);
            canvas.drawRect(r, paint);
            paint.setColor(0xff212121);
            float y = r.top + dp(6) + dp(14);
            for (String line : infoLines(infoWindowMarker)) {
                canvas.drawText(line, r.left + dp(8), y, paint);
                y += dp(18);
            }
        }
    }

    /** A tap at view pixel (x, y): info window, my-location button, a marker, or the ground. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null && infoWindowRect(infoWindowMarker, projection).contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        if (myLocationButtonShown() && myLocationButtonRect().contains(x, y)) {
            if ((myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) && myLocation != null) {
                setCamera(CameraPosition.fromLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom),
                        OnCameraMoveStartedListener.REASON_API_ANIMATION, true);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerRect(marker, projection).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    infoWindowMarker = marker.getTitle() != null ? marker : null;
                    setCamera(CameraPosition.fromLatLngZoom(marker.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION, true);
                }
                return;
            }
        }
        infoWindowMarker = null;
        view.invalidate();
    }

    /** A drag by (dx, dy) view pixels moves the ground with the finger. */
    void drag(float dx, float dy, boolean first) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreenLocation(new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
        setCamera(CameraPosition.fromLatLngZoom(target, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE, first);
    }
}
