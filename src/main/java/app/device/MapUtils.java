/*
 * Builds markers and route polylines on a wrapped map, fits the camera around a ring of places,
 * and applies the user's chosen style and map type. Every map call goes through map.delegate, and
 * each RemoteException it throws is rethrown as MapRuntimeException. applyMapStyle and the shared
 * mapStyles cache work together: a style is only read and sent when it differs from the last one
 * the map accepted. zoomToCircle hands its bounds to CameraBoundsLayoutListener when the camera
 * cannot be set yet, so the same bounds are applied after a later layout.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.car.app.CarAppUtils;
import androidx.car.app.CarAdHelper;

import app.config.DataModel;
import app.icon.IconManager;
import logging.ErrorLogger;
import app.poi.Place2;
import app.poi.PlaceFix;

import checks.Preconditions;

import app.icon.NameColors;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.alratia.pharmacylocator.R;

import maps.MapWrapper;

import mapsfactory.CameraUpdateFactoryDelegate;

import mapsmarker.MarkerDelegate;

import mapsmodel.Marker;
import mapsmodel.MapRuntimeException;
import mapsmodel.MapStyleOptions;
import mapsmodel.MarkerOptions;
import mapsmodel.PolylineOptions;

import streams.StreamUtils;

import wrapper.CameraUpdate;
import wrapper.ObjectWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Erzeuge Kartenobjekte und führe Aktionen an der Kamera aus.
 */
public final class MapUtils {

    /**
     * Holds the last style resource successfully applied to each map, so applyMapStyle can skip
     * unchanged styles. An entry goes with its map once nothing else holds the map.
     */
    public static final Map<MapWrapper, Integer> mapStyles = new WeakHashMap<>();

    /**
     * Erstellt ein Markierungsobjekt.
     *
     * @param map  eine Karte
     * @param mode 0 : dieses ist ein Element in einer Liste, 1 : dieses ist die markierte Nadel
     * @param loc  the object to be displayed
     * @return a marker object or null
     */
    public static Marker createMarker(MapWrapper map, int mode, Place2 loc) {
        // The icon comes from IconManager for this place; anchor (0.5, 1.0) puts the bottom centre
        // of the icon on the place's position.
        MarkerOptions options = new MarkerOptions();
        options.icon = IconManager.getInstance().getIcon(loc).getDescriptor();
        options.anchorU = 0.5f;
        options.anchorV = 1.0f;
        options.position = loc.fix.toLatLng();
        // Only mode 1 gets a title and a snippet; the snippet is the place's detail lines for that
        // mode, joined with newline separators.
        if (mode == 1) {
            options.title = loc.name;
            options.snippet = CarAdHelper.joinNonEmpty("\n", loc.getDetailLines(mode)).toString();
        }
        Marker result;
        try {
            MarkerDelegate markerDelegate = map.delegate.addMarker(options);
            // A null delegate means the map added no marker; the method then returns null and
            // skips setting the tag.
            if (markerDelegate != null) {
                result = new Marker(markerDelegate);
            } else {
                result = null;
            }
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
        if (result != null) {
            try {
                // The place is stored as the marker's tag, wrapped in ObjectWrapper, so the marker
                // can later be matched back to its Place2.
                result.delegate.setTag(new ObjectWrapper<>(loc));
            } catch (RemoteException e) {
                throw new MapRuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Erstelle Polygonlinien für die Umgebung.
     *
     * @param map   zu versehende Karte
     * @param event Umgebung
     */
    public static void addPolylines(MapWrapper map, Place2 event) {
        // Each route of the place becomes its own polyline, and all routes of one place share one
        // colour.
        for (ArrayList<Location> p : event.routes) {
            PolylineOptions options = new PolylineOptions();
            // The colour index is the absolute name hash modulo the palette size, so the same name
            // gets the same palette entry on every call; e.g. a hash of -17 with 5 entries gives
            // 17 % 5 = 2.
            options.color = NameColors.PALETTE[Math.abs(event.name.hashCode()) % NameColors.PALETTE.length];
            for (Location l : p) {
                LatLng point = new LatLng(l.getLatitude(), l.getLongitude());
                List points = options.points;
                // The options' point list must exist before points are appended; each Location is
                // converted to a LatLng in route order.
                Preconditions.checkNotNull(points, "point must not be null.");
                points.add(point);
            }
            try {
                // A null polyline handle returned by the map fails the precondition check.
                Preconditions.checkNotNull(map.delegate.addPolyline(options));
            } catch (RemoteException e) {
                throw new MapRuntimeException(e);
            }
        }
    }

    /**
     * Positioniere die Schalter richtig.
     *
     * @param mapView die Ansicht
     */
    public static void adjustMapControls(MapView mapView) {
        // A null view is ignored; the logo is looked up by id in the parent of the my-location
        // button, and each missing view ends the method quietly.
        if (mapView != null) {
            final int MY_LOCATION_BUTTON_ID = Integer.parseInt("1");
            final int LOGO_VIEW_ID = Integer.parseInt("4");
            View myLocationButton = mapView.findViewById(MY_LOCATION_BUTTON_ID);
            if (myLocationButton != null) {
                View parent = ((View) myLocationButton.getParent());
                if (parent != null) {
                    View logoView = parent.findViewById(LOGO_VIEW_ID);
                    if (logoView != null) {
                        RelativeLayout.LayoutParams params
                                = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                        // Moves the logo from the bottom to the top of its RelativeLayout parent,
                        // with 16 dp top and right margins converted to pixels for this device.
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        params.setMargins(0, (int) CarAppUtils
                                        .dpToPx(mapView.getContext(), 16),
                                (int) CarAppUtils
                                        .dpToPx(mapView.getContext(), 16), 0);
                    }
                }
            }
        }
    }

    /**
     * Aktualisiere die Positionsanzeige.
     *
     * @param map zu versehende Karte
     */
    public static void updateMyLocation(MapWrapper map) {
        try {
            // DataModel serves as the map's location source, and the location layer is enabled
            // only while DataModel reports a user location.
            map.setLocationSource(DataModel.getInstance());
            boolean showLocation = DataModel.getInstance().hasUserLocation();
            try {
                map.delegate.setMyLocationEnabled(showLocation);
            } catch (RemoteException e) {
                throw new MapRuntimeException(e);
            }
        } catch (SecurityException e) {
            // A SecurityException from either call is logged and not rethrown, so the caller
            // continues without the location layer.
            ErrorLogger.getInstance().log(e);
        }
    }

    /**
     * Definiere den konstanten Randabstand zu einer Kreislinie.
     *
     * @param type       Art des Kartenobjekts
     * @param map        die Karte
     * @param mapView    ein Android-View
     * @param center     der Mittelpunkt
     * @param circle     die Liste der Orte auf der Kreislinie
     * @param mapPadding der innere Randabstand von der Kartenoberfläche in dp
     */
    public static void zoomToCircle(int type, MapWrapper map, View mapView, PlaceFix center,
                                    List<Place2> circle, int mapPadding) {
        // The radius is the distance from the centre to the last place in the list; an empty list
        // makes circle.get(-1) throw IndexOutOfBoundsException.
        float distance = circle.get(circle.size() - 1).fix.location.distanceTo(center.location);
        LatLng center2 = center.toLatLng();
        // Begrenzungsrechteck aus den Punkten in den vier Himmelsrichtungen
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The four points at that distance due north, east, south and west span a box that
        // contains the whole circle.
        builder.include(CarAppUtils.destinationPoint(center2, distance, 0.0));
        builder.include(CarAppUtils.destinationPoint(center2, distance, 90.0));
        builder.include(CarAppUtils.destinationPoint(center2, distance, 180.0));
        builder.include(CarAppUtils.destinationPoint(center2, distance, 270.0));
        LatLngBounds bounds = builder.build();
        try {
            // The padding is capped at a third of the view's width and height, e.g. a 900x600 px
            // view with mapPadding 48 gives min(300, 200, 48) = 48; a view with no size yet gives
            // 0.
            int dim = Math.min(Math.min(mapView.getWidth() / 3, mapView.getHeight() / 3), mapPadding);
            CameraUpdate cu;
            try {
                CameraUpdateFactoryDelegate paramCameraUpdateFactoryDelegate = new CameraUpdateFactoryDelegate();
                Preconditions.checkNotNull(paramCameraUpdateFactoryDelegate, "CameraUpdateFactory is not initialized");
                CameraUpdate update = paramCameraUpdateFactoryDelegate.newLatLngBounds(bounds, dim);
                Preconditions.checkNotNull(update);
                cu = update;
            } catch (RemoteException localRemoteException) {
                throw new MapRuntimeException(localRemoteException);
            }
            // Typ 1 animiert die Kamera, sonst wird sie direkt versetzt
            if (type == 1) {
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
        } catch (IllegalStateException e) {
            // An IllegalStateException while building or applying the update defers the same
            // bounds to a layout listener, which recomputes the padding after a layout change and
            // removes itself once that padding is nonzero.
            mapView.addOnLayoutChangeListener(new CameraBoundsLayoutListener(mapView, mapPadding, type, map, bounds));
        }
    }

    /**
     * Wählt einen Kartenstil aus und übergibt ihn an die Google Maps-Engine.
     *
     * @param map      Referenz auf die Karte
     * @param activity Anwendungskontext
     */
    public static void applyMapStyle(MapWrapper map, Context activity) {
        // The last style this map accepted, or null if none has been recorded for it.
        Integer currentStyle = mapStyles.get(map);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String styleName = settings.getString(activity.getString(R.string.map_style_key),
                activity.getString(R.string.value_map_style_default));
        int newStyle;
        // The stored preference picks one of four styles; the default or any other value follows
        // the system night mode, giving dark when night mode is on and light otherwise.
        if (styleName.equals(activity.getString(R.string.value_map_style_light))) {
            newStyle = R.raw.maps_style_light;
        } else if (styleName.equals(activity.getString(R.string.value_map_style_dark))) {
            newStyle = R.raw.maps_style_dark;
        } else if (styleName.equals(activity.getString(R.string.value_map_style_silver))) {
            newStyle = R.raw.maps_style_silver;
        } else if (styleName.equals(activity.getString(R.string.value_map_style_retro))) {
            newStyle = R.raw.maps_style_retro;
        } else if (!((activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            newStyle = R.raw.maps_style_light;
        } else {
            newStyle = R.raw.maps_style_dark;
        }
        // The resource is only read and sent when the map has no recorded style or a different
        // one.
        if (currentStyle == null || currentStyle != newStyle) {
            InputStream stream = activity.getResources().openRawResource(newStyle);
            MapStyleOptions style;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamUtils.copyStream(stream, baos, true);
                byte[] result = baos.toByteArray();
                // The raw resource is read completely and decoded as UTF-8 JSON; a read failure
                // becomes Resources.NotFoundException naming the resource id.
                String json = new String(result, "UTF-8");
                style = new MapStyleOptions(json);
            } catch (IOException e) {
                throw new Resources.NotFoundException("Failed to read resource " + newStyle + ": " + e.toString());
            }
            boolean success;
            try {
                success = map.delegate.setMapStyle(style);
            } catch (RemoteException e) {
                throw new MapRuntimeException(e);
            }
            // The style is recorded only if the map accepted it, so a rejected style is tried
            // again on the next call.
            if (success) {
                mapStyles.put(map, newStyle);
            }
        }
    }

    /**
     * Hybrid or normal type follows the satellite preference for the given search mode; the map is
     * only changed when its current type differs.
     */
    public static void setMapType(MapWrapper map, int searchMode, Context activity) {
        // 4: Hybridkarte, 1: normale Karte
        int mapType = PreferenceUtils.isSatelliteEnabled(activity, searchMode) ? 4
                : 1;
        int currentType;
        try {
            currentType = map.delegate.getMapType();
        } catch (RemoteException e) {
            throw new MapRuntimeException(e);
        }
        if (currentType != mapType) {
            map.setMapType(mapType);
        }
    }

}
