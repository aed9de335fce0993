package de.alratia.osmlocator.base.car;

import analytics.AnalyticsLogger;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import carui.PlaceClickListener;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import app.config.DataModel;
import app.config.DataModelListener;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;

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
        // Asks the host to redraw only when the screen is at least STARTED. Data changes at other
        // times trigger no invalidate.
        invalidate();
    }

    @Override // DataListener
    public final void onOrientationChanged(float progress) { }

    @Override // DataListener
    public final void onSourceChanged(LocationSource source) { }

    @Override // DataListener
    public final void onStateChanged(ServerState state) { }

    @Override // DefaultLifecycleObserver
    public final void onStart(@NonNull LifecycleOwner owner) {
        // Registers for data callbacks; onStop() removes the registration again. The screen keeps
        // receiving callbacks until then. A fresh location request also starts each time.
        DataModel.getInstance().listeners.add(this);
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppMainScreen");
        logger.analytics.logEvent("select_content", bundle);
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

    /**
     * Shows the place list when the data model has POIs; otherwise the template is in the loading
     * state.
     */
    @Override
    public final Template onGetTemplate() {
        PlaceListMapTemplate.Builder builder = new PlaceListMapTemplate.Builder();
        Action appIcon = Action.APP_ICON;
        builder.setHeaderAction(appIcon);

        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        Action.Builder actionBuilder = new Action.Builder();
        // The refresh button reruns requestCurrentLocation, which also invalidates the screen.
        OnClickListener refreshListener = this::requestCurrentLocation;
        actionBuilder.setOnClickListener(refreshListener);
        IconCompat refreshIcon = IconCompat.createWithResource(getCarContext(), R.drawable.ic_fab_refresh);
        CarIcon carIcon = new CarIcon.Builder(refreshIcon).build();
        actionBuilder.setIcon(carIcon);
        Action refreshAction = actionBuilder.build();

        stripBuilder.addAction(refreshAction);
        ActionStrip strip = stripBuilder.build();
        builder.setActionStrip(strip);

        // The title and the current-location flag both depend on whether the location source is the user's own
        // location.
        String title = getCarContext().getString(DataModel.getInstance().state.source == LocationSource.eUserLocation ? R.string.nearby : R.string.at_address);
        builder.setTitle(title);
        builder.setCurrentLocationEnabled(DataModel.getInstance().state.source == LocationSource.eUserLocation);
        // An anchor is set only when a user location exists. That location must be non-null.
        if (DataModel.getInstance().hasUserLocation()) {
            Location userLocation = DataModel.getInstance().getUserLocation().location;
            CarLocation anchorLocation = CarLocation.create(userLocation);
            builder.setAnchor(new Place.Builder(anchorLocation).build());
        }
        if (DataModel.getInstance().hasPois()) {
            ConstraintManager constraintManager = getCarContext().getCarService(ConstraintManager.class);
            // The limit comes from the host; when the host cannot tell, the library falls back to
            // the content_limit_place_list resource.
            int contentLimit = constraintManager.getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST);
            ItemList.Builder listBuilder = new ItemList.Builder();
            ArrayList<Place2> pois = DataModel.getInstance().getPois();
            // At most min(pois.size(), contentLimit) places are shown; for example, 30 POIs with a
            // limit of 6 show the first 6.
            for (int n = 0; n < Math.min(pois.size(), contentLimit); n++) {
                Place2 place = pois.get(n);
                PlaceAddress address = place.fix.address;
                String street = address.title;
                String city = address.city;
                // The first character is replaced by the DistanceSpan and is followed by " ·
                // street, city". The comma is added only when the street is non-empty, so a
                // missing street gives "  · city".
                SpannableString textDistance = new SpannableString(new StringBuilder("  \u00b7 ").
                        append(TextBuilders.startWith(street).append(street.length() > 0 ? ", " : "").append(city).toString()).
                        toString());
                // Metres become kilometres; for example, 1250 becomes 1.25. A negative value
                // throws and aborts the whole list.
                double distanceKm = place.distance / 1000.0;
                textDistance.setSpan(
                        DistanceSpan.create(Distance.create(distanceKm, Distance.UNIT_KILOMETERS)),
                        0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Row.Builder row = new Row.Builder();
                PlaceClickListener placeListener = new PlaceClickListener(this, place);
                row.setOnClickListener(placeListener);
                row.setTitle(place.name);
                row.addText(textDistance);
                Metadata.Builder metadataBuilder = new Metadata.Builder();
                Location placeLocation = place.fix.location;
                CarLocation carLocation = CarLocation.create(placeLocation);
                Place.Builder placeBuilder = new Place.Builder(carLocation);
                // Each row has a marker and no image, as the place list template requires.
                placeBuilder.setMarker(new PlaceMarker.Builder().build());
                metadataBuilder.setPlace(placeBuilder.build());
                row.setMetadata(metadataBuilder.build());
                listBuilder.addItem(row.build());
            }
            builder.setItemList(listBuilder.build());
        }
        else {
            // With no POIs the template is set to loading and no list is attached.
            builder.setLoading(true);
        }
        return builder.build();
    }

    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation() {
        invalidate();
        Task<Location> resultTask = LocationServices.getFusedLocationProviderClient(getCarContext())
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken());
        b8.h_2 successListener = new b8.h_2();
        resultTask.addOnSuccessListener(successListener);
    }

} /* AppMainScreen */
