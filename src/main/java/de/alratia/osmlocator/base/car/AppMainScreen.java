/*
 * Shows the nearby places on the car display as a place list map with a refresh action, rebuilding
 * its template from the shared DataModel whenever the host asks. While started, the screen is
 * registered as a DataModel listener, and each data change asks the host to invalidate so
 * onGetTemplate runs again; onStop unregisters it. Starting the screen or tapping refresh requests
 * one high-accuracy location fix, whose result goes to a UserLocationListener. Until places are
 * available the template shows a loading state. Otherwise the rows are checked against host rules
 * for distances, images and markers before the template is returned.
 */
package de.alratia.osmlocator.base.car;

import analytics.AnalyticsLogger;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.WorkSource;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.utils.RemoteUtils;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import carui.PlaceClickListener;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import app.config.DataModel;
import app.config.DataModelListener;
import app.location.UserLocationListener;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import support.TextBuilders;


import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.ServerState;

/**
 * Car screen listing the nearby places on a PlaceListMapTemplate.
 */

public class AppMainScreen extends Screen implements DefaultLifecycleObserver, DataModelListener {

    public AppMainScreen(CarContext carContext) {
        super(carContext);
        getLifecycle().addObserver(this);
    }

    @Override // DataListener
    public final void onDataChanged(ChangeDetail changeDetail) {
        // Invalidation is requested only while the lifecycle is at least STARTED, so a change
        // arriving after stop does not redraw. The next onGetTemplate reads DataModel afresh
        // anyway.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            AppManager manager = getCarContext().getCarService(AppManager.class);
            manager.invalidate();
        }
    }

    /**
     * Orientation, source and server-state callbacks do nothing here; only onDataChanged leads to
     * a redraw.
     */
    @Override // DataListener
    public final void onOrientationChanged(float progress) { }

    @Override // DataListener
    public final void onSourceChanged(LocationSource source) { }

    @Override // DataListener
    public final void onStateChanged(ServerState state) { }

    @Override // DefaultLifecycleObserver
    public final void onStart(@NonNull LifecycleOwner owner) {
        // Adding the listener in onStart and removing it in onStop ties data callbacks to the
        // started period.
        DataModel.getInstance().listeners.add(this);
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppMainScreen");
        logger.analytics.logEvent("select_content", bundle);
        // Each start requests a new location fix, just as the refresh button does.
        requestCurrentLocation();
    }

    @Override // DefaultLifecycleObserver
    public final void onCreate(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onStop(@NonNull LifecycleOwner owner) {
        DataModel.getInstance().listeners.remove(this);
    }

    @Override // DefaultLifecycleObserver
    public final void onResume(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onPause(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onDestroy(@NonNull LifecycleOwner owner) { }

    @Override
    public final Template onGetTemplate() {
        PlaceListMapTemplate.Builder builder = new PlaceListMapTemplate.Builder();
        Action appIcon = Action.APP_ICON;
        Objects.requireNonNull(appIcon);
        builder.setHeaderAction(appIcon);

        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        Action.Builder actionBuilder = new Action.Builder();
        // The refresh button reuses requestCurrentLocation as its click handler, so a tap does
        // what starting the screen does: an invalidate while started, plus a new fix request.
        OnClickListener refreshListener = this::requestCurrentLocation;
        boolean parkedOnly = refreshListener instanceof ParkedOnlyOnClickListener;
        actionBuilder.setOnClickListener(refreshListener);
        IconCompat refreshIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_fab_refresh);
        CarIcon carIcon = new CarIcon.Builder(refreshIcon).build();
        actionBuilder.setIcon(carIcon);
        Action refreshAction = actionBuilder.build();

        // Validate the refresh action before adding it to the action strip
        int actionType = refreshAction.getType();
        HashSet actionTypes = new HashSet();
        if (actionType != 1 && actionTypes.contains(actionType)) {
            throw new IllegalArgumentException("Duplicated action types are disallowed: " + refreshAction);
        }
        if ((refreshAction.getFlags() & 1) != 0) {
            throw new IllegalArgumentException("Primary actions are disallowed: " + refreshAction);
        }
        if (!CarColor.DEFAULT.equals(refreshAction.getBackgroundColor())) {
            throw new IllegalArgumentException("Action strip actions don't support background colors");
        }
        actionTypes.add(actionType);
        ArrayList stripActions = new ArrayList();
        stripActions.add(refreshAction);
        if (stripActions.isEmpty()) {
            throw new IllegalStateException("Action strip must contain at least one action");
        }
        ActionStrip strip = stripBuilder.addAction(refreshAction).build();
        builder.setActionStrip(strip);

        // The title and the current-location display both follow the location source. The
        // user-location source gives the nearby title with current location enabled; any other
        // source gives the at-address title with it disabled.
        String title = getCarContext().getString(DataModel.getInstance().state.source == LocationSource.eUserLocation ? R.string.nearby : R.string.at_address);
        Objects.requireNonNull(title);
        CarText titleText = CarText.create(title);
        builder.setTitle(titleText);
        builder.setCurrentLocationEnabled(DataModel.getInstance().state.source == LocationSource.eUserLocation);
        // The map is anchored at the user location only when DataModel has one; otherwise no
        // anchor is set.
        if (DataModel.getInstance().hasUserLocation()) {
            Location userLocation = DataModel.getInstance().getUserLocation().location;
            Objects.requireNonNull(userLocation);
            CarLocation anchorLocation = CarLocation.create(userLocation.getLatitude(), userLocation.getLongitude());
            builder.setAnchor(new Place.Builder(anchorLocation).build());
        }
        if (DataModel.getInstance().hasPois()) {
            // The row count is the host's place-list content limit when ConstraintManager returns
            // one, or else the content_limit_place_list integer resource. With a limit of 6 and 10
            // places, the first 6 are shown; with 4 places, all 4 are shown.
            ConstraintManager constraintManager =
                    getCarContext().getCarService(ConstraintManager.class);
            Integer limit;
            limit = constraintManager.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST);
            int contentLimit = limit != null ? limit :
                    getCarContext().getResources().getInteger(R.integer.content_limit_place_list);
            ItemList.Builder listBuilder = new ItemList.Builder();
            ArrayList<Place2> pois = DataModel.getInstance().getPois();
            for (int n = 0; n < Math.min(pois.size(), contentLimit); n++) {
                Place2 place = pois.get(n);
                PlaceAddress address = place.fix.address;
                String street = address.title;
                String city = address.city;
                // The text starts with a space that will carry the DistanceSpan, followed by a
                // space, a middle dot, a space and the address. For street "Main St" and city
                // "Springfield" the address part is "Main St, Springfield". An empty street drops
                // the comma and leaves only the city.
                SpannableString textDistance = new SpannableString(new StringBuilder("  \u00b7 ").
                        append(TextBuilders.startWith(street).append(street.length() > 0 ? ", " : "").append(city).toString()).
                        toString());
                // Distances are taken as meters and shown in kilometers. A negative distance
                // throws and aborts the whole template.
                double distanceKm = place.distance / 1000.0;
                if (distanceKm < 0.0) {
                    throw new IllegalArgumentException("displayDistance must be a positive value");
                }
                textDistance.setSpan(
                        DistanceSpan.create(Distance.create(distanceKm, Distance.UNIT_KILOMETERS)),
                        0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Row.Builder row = new Row.Builder();
                // Each row's click goes to a PlaceClickListener holding this screen and that row's
                // place.
                PlaceClickListener placeListener = new PlaceClickListener(this, place);
                boolean placeParkedOnly = (Object) placeListener instanceof ParkedOnlyOnClickListener;
                row.setOnClickListener(placeListener);
                row.setTitle(place.name);
                row.addText(textDistance);
                // Each row carries Place metadata with a default marker at the place's location,
                // which the map template uses to place the row on the map.
                Metadata.Builder metadataBuilder = new Metadata.Builder();
                Location placeLocation = place.fix.location;
                Objects.requireNonNull(placeLocation);
                CarLocation carLocation = CarLocation.create(placeLocation.getLatitude(), placeLocation.getLongitude());
                Place.Builder placeBuilder = new Place.Builder(carLocation);
                placeBuilder.setMarker(new PlaceMarker.Builder().build());
                metadataBuilder.setPlace(placeBuilder.build());
                row.setMetadata(metadataBuilder.build());
                listBuilder.addItem(row.build());
            }
            ItemList itemList = listBuilder.build();
            List<Item> items = itemList.getItems();
            // The list builder is never given an on-selected listener, so this check does not
            // trip.
            if (itemList.getOnSelectedDelegate() != null) {
                throw new IllegalArgumentException("Selectable lists are not allowed");
            }

            // Every non-browsable row needs a distance span in its title or texts
            int rowsNeedingDistance = 0;
            // A row counts as having a distance when its title or any of its texts carries a
            // DistanceSpan. Every row built above puts one on its first text, so the counts match.
            int rowsWithDistance = 0;
            for (Item item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                if (!listRow.isBrowsable()) {
                    rowsNeedingDistance++;
                }
                CarText rowTitle = listRow.getTitle();
                Objects.requireNonNull(rowTitle);
                boolean hasDistance = hasDistanceSpan(rowTitle);
                if (!hasDistance) {
                    List<CarText> texts = listRow.getTexts();
                    for (int k = 0; k < texts.size(); k++) {
                        if (hasDistanceSpan(texts.get(k))) {
                            hasDistance = true;
                            break;
                        }
                    }
                }
                if (hasDistance) {
                    rowsWithDistance++;
                }
            }
            if (rowsNeedingDistance > rowsWithDistance) {
                throw new IllegalArgumentException("All non-browsable rows must have a distance span attached to either its title or texts");
            }
            // The rows set no image, so they pass the large-image check, and also the
            // marker-plus-image check even though each one has a marker.
            for (Item item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                if (listRow.getImage() != null && listRow.getRowImageType() == Row.IMAGE_TYPE_LARGE) {
                    throw new IllegalArgumentException("Rows must only use small-sized images");
                }
            }
            for (Item item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                Metadata metadata = listRow.getMetadata();
                if (metadata != null) {
                    boolean hasImage = listRow.getImage() != null;
                    Place metadataPlace = metadata.getPlace();
                    boolean hasMarker = metadataPlace != null && metadataPlace.getMarker() != null;
                    if (hasImage && hasMarker) {
                        throw new IllegalArgumentException("Rows can't have both a marker and an image");
                    }
                }
            }
            builder.setItemList(itemList);
        }
        else {
            // With no places yet, the template shows loading instead of an item list. A later data
            // change invalidates and replaces it.
            builder.setLoading(true);
        }
        CarText currentTitle = titleText;
        if ((currentTitle == null || currentTitle.isEmpty()) && appIcon == null) {
            throw new IllegalStateException("Either the title or header action must be set");
        }
        return builder.build();
    }

    /** Whether the text carries a DistanceSpan. */
    private static boolean hasDistanceSpan(CarText text) {
        CharSequence chars = text.toCharSequence();
        return chars instanceof Spanned && ((Spanned) chars).getSpans(0, chars.length(), DistanceSpan.class).length > 0;
    }

    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation() {
        // The invalidate redraws the screen from current data before the new fix arrives.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            AppManager manager = getCarContext().getCarService(AppManager.class);
            manager.invalidate();
        }
        // A fresh CancellationTokenSource is created on each call and not kept, so the request is
        // never cancelled from here. Only a success listener is attached, and the fix, which the
        // library may deliver as null, goes to UserLocationListener.
        Task<Location> resultTask = LocationServices.getFusedLocationProviderClient(getCarContext())
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken());
        UserLocationListener successListener = new UserLocationListener();
        resultTask.addOnSuccessListener(successListener);
    }

} /* AppMainScreen */
