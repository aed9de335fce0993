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

import androidx.car.app.AppManager;
import androidx.car.app.b_2;
import androidx.car.app.e0_2;
import androidx.car.app.g0_2;
import androidx.car.app.k0_2;
import androidx.car.app.l0_2;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.e_2;
import androidx.car.app.model.j_2;
import androidx.car.app.model.u_2;
import androidx.car.app.u0_2;
import androidx.car.app.utils.RemoteUtils;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.d_2;
import androidx.lifecycle.h_2;

import carui.PlaceClickListener;

import com.google.android.gms.internal.ads.i9_2;
import com.google.android.gms.internal.ads.k8_2;
import com.google.android.gms.internal.measurement.m2_2;
import com.google.android.gms.internal.measurement.z1_2;

import config.DataListener;
import app.config.DataModel;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import m5.o_2;

import m6.f0;
import m6.m_2;
import m6.s_2;

import app.poi.ChangeDetail;
import app.poi.LocationSource;
import app.poi.Place2;
import app.poi.PlaceAddress;
import app.poi.ServerState;

/**
 * Car screen listing the nearby places on a PlaceListMapTemplate.
 */

public class AppMainScreen extends u0_2 implements d_2, DataListener {

    public AppMainScreen(e0_2 carContext) {
        super(carContext);
        q.a(this);
    }

    @Override // DataListener
    public final void onDataChanged(ChangeDetail changeDetail) {
        // Asks the host to redraw only when q.b.d(STARTED) holds. Data changes at other times
        // trigger no invalidate.
        if (q.b.d(h_2.c_2.STARTED)) {
            AppManager manager = (AppManager) p.b(AppManager.class);
            b_2 callback = new b_2();
            l0_2 host = manager.c;
            RemoteUtils.c("invalidate", new g0_2(host, "app", "invalidate", callback));
        }
    }

    @Override // DataListener
    public final void onProgressChanged(float progress) { }

    @Override // DataListener
    public final void onLocationSourceChanged(LocationSource source) { }

    @Override // DataListener
    public final void onServerStateChanged(ServerState state) { }

    @Override // DefaultLifecycleObserver
    public final void j() {
        // Registers for data callbacks; g() removes the registration again. The screen keeps
        // receiving callbacks until then. A fresh location request also starts each time.
        DataModel.getInstance().listeners.add(this);
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppMainScreen");
        m2_2 measurement = logger.analytics.a;
        measurement.b(new z1_2(measurement, null, "select_content", bundle, false));
        requestCurrentLocation();
    }

    @Override // DefaultLifecycleObserver
    public final void i(androidx.lifecycle.m_2 owner) { }

    @Override // DefaultLifecycleObserver
    public final void g() {
        DataModel.getInstance().listeners.remove(this);
    }

    @Override // DefaultLifecycleObserver
    public final void e() { }

    @Override // DefaultLifecycleObserver
    public final void d() { }

    @Override // DefaultLifecycleObserver
    public final void a() { }

    /**
     * Shows the place list when the data model has POIs; otherwise the template is in the loading
     * state.
     */
    @Override
    public final u_2 m() {
        PlaceListMapTemplate.a_2  builder = new PlaceListMapTemplate.a_2();
        Action appIcon = Action.a;
        Objects.requireNonNull(appIcon);
        r.a_2.h.a(Collections.singletonList(appIcon));
        // A header action is set, so the title-or-header check at the end always passes.
        builder.e = appIcon;

        ActionStrip.a_2 stripBuilder = new ActionStrip.a_2();
        Action.a_2 actionBuilder = new Action.a_2();
        // The refresh button reruns requestCurrentLocation, which also invalidates the screen.
        j_2 refreshListener = this::requestCurrentLocation;
        boolean parkedOnly = refreshListener instanceof ParkedOnlyOnClickListener;
        actionBuilder.c = new OnClickDelegateImpl(refreshListener, parkedOnly);
        PorterDuff.Mode defaultTintMode = IconCompat.k;
        IconCompat refreshIcon = IconCompat.b(p.getResources(), p.getPackageName(), R.drawable.ic_fab_refresh);
        r.b_2.b.a(refreshIcon);
        CarIcon carIcon = new CarIcon(refreshIcon, null, 1);
        r.b_2.c.b(carIcon);
        actionBuilder.b = carIcon;
        Action refreshAction = actionBuilder.a();

        // Validate the refresh action before adding it to the action strip
        int actionType = refreshAction.d();
        HashSet actionTypes = stripBuilder.b;
        // Repeated action types are allowed only for type 1. An action with bit 1 set in b() is
        // rejected, and any background colour other than CarColor.a is rejected.
        if (actionType != 1 && actionTypes.contains(actionType)) {
            throw new IllegalArgumentException("Duplicated action types are disallowed: " + refreshAction);
        }
        if ((refreshAction.b() & 1) != 0) {
            throw new IllegalArgumentException("Primary actions are disallowed: " + refreshAction);
        }
        if (!CarColor.a.equals(refreshAction.a())) {
            throw new IllegalArgumentException("Action strip actions don't support background colors");
        }
        CarText refreshTitle = refreshAction.c();
        if (refreshTitle != null) {
            r.c_2.b.b(refreshTitle);
        }
        actionTypes.add(actionType);
        ArrayList stripActions = stripBuilder.a;
        stripActions.add(refreshAction);
        // An action was just added, so the list is never empty here.
        if (stripActions.isEmpty()) {
            throw new IllegalStateException("Action strip must contain at least one action");
        }
        ActionStrip strip = new ActionStrip(stripBuilder);
        r.a_2.i.a(strip.a());
        builder.f = strip;

        // The title and builder.a both depend on whether the location source is the user's own
        // location.
        String title = p.getString(DataModel.getInstance().locationState.source == LocationSource.eUserLocation ? R.string.nearby : R.string.at_address);
        Objects.requireNonNull(title);
        CarText titleText = builder.c = CarText.a(title);
        r.c_2.e.b(titleText);
        builder.a = DataModel.getInstance().locationState.source == LocationSource.eUserLocation;
        // An anchor is set only when a user location exists. That location must be non-null.
        if (DataModel.getInstance().hasUserLocation()) {
            Location userLocation = DataModel.getInstance().getUserLocation().location;
            Objects.requireNonNull(userLocation);
            CarLocation anchorLocation = new CarLocation(userLocation.getLatitude(), userLocation.getLongitude());
            builder.g = new Place(new Place.a_2(anchorLocation));
        }
        if (DataModel.getInstance().hasPois()) {
            androidx.car.app.constraints.b_2 constraintManager =
                    (androidx.car.app.constraints.b_2) p.b(androidx.car.app.constraints.b_2.class);
            Integer limit;
            // The limit comes from the host. When the call fails, or the host returns null, the
            // content_limit_place_list resource is used instead.
            try {
                l0_2 host = constraintManager.b;
                androidx.car.app.constraints.a_2 limitRequest = new androidx.car.app.constraints.a_2();
                limit = (Integer) RemoteUtils.d("getContentLimit", new k0_2(host, limitRequest));
            } catch (RemoteException e) {
                limit = null;
                Log.w("CarApp", "Failed to retrieve list limit from the host, using defaults", e);
            }
            int contentLimit = limit != null ? limit :
                    constraintManager.a.getResources().getInteger(R.integer.content_limit_place_list);
            ItemList.a_2 listBuilder = new ItemList.a_2();
            ArrayList<Place2> pois = DataModel.getInstance().getPois();
            // At most min(pois.size(), contentLimit) places are shown; for example, 30 POIs with a
            // limit of 6 show the first 6.
            for (int n = 0; n < Math.min(pois.size(), contentLimit); n++) {
                Place2 place = pois.get(n);
                PlaceAddress address = place.fix.address;
                String street = address.getStreet();
                String city = address.getCity();
                // The first character is replaced by the DistanceSpan and is followed by " ·
                // street, city". The comma is added only when the street is non-empty, so a
                // missing street gives "  · city".
                SpannableString textDistance = new SpannableString(new StringBuilder("  \u00b7 ").
                        append(b0.a_2.a(street).append(street.length() > 0 ? ", " : "").append(city).toString()).
                        toString());
                // Metres become kilometres; for example, 1250 becomes 1.25. A negative value
                // throws and aborts the whole list.
                double distanceKm = place.distance / 1000.0;
                if (distanceKm < 0.0) {
                    throw new IllegalArgumentException("displayDistance must be a positive value");
                }
                textDistance.setSpan(
                        new DistanceSpan(new Distance(distanceKm)),
                        0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Row.a_2 row = new Row.a_2();
                PlaceClickListener placeListener = new PlaceClickListener(this, place);
                boolean placeParkedOnly = (Object) placeListener instanceof ParkedOnlyOnClickListener;
                row.c = new OnClickDelegateImpl(placeListener, placeParkedOnly);
                row.c(place.name);
                row.a(textDistance);
                Metadata.a_2 metadataBuilder = new Metadata.a_2();
                Location placeLocation = place.fix.location;
                Objects.requireNonNull(placeLocation);
                CarLocation carLocation = new CarLocation(placeLocation.getLatitude(), placeLocation.getLongitude());
                Place.a_2 placeBuilder = new Place.a_2(carLocation);
                // Each row has a marker and no image, so the marker-or-image check below does not
                // throw for these rows.
                placeBuilder.b = new PlaceMarker(new PlaceMarker.a_2());
                metadataBuilder.a = new Place(placeBuilder);
                row.d = new Metadata(metadataBuilder);
                listBuilder.a.add(row.b());
            }
            ItemList itemList = new ItemList(listBuilder);
            List<e_2> items = itemList.a();
            r.e_2 rowListConstraints = r.e_2.e;
            if (itemList.b() != null && !rowListConstraints.c) {
                throw new IllegalArgumentException("Selectable lists are not allowed");
            }
            rowListConstraints.a(itemList.a());

            // Every non-browsable row needs a distance span in its title or texts
            int rowsNeedingDistance = 0;
            int rowsWithDistance = 0;
            for (e_2 item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                if (!listRow.h()) {
                    rowsNeedingDistance++;
                }
                CarText rowTitle = listRow.f();
                Objects.requireNonNull(rowTitle);
                boolean hasDistance = com.google.android.gms.internal.ads.f_2.a(rowTitle);
                if (!hasDistance) {
                    List<CarText> texts = listRow.e();
                    for (int k = 0; k < texts.size(); k++) {
                        if (com.google.android.gms.internal.ads.f_2.a(texts.get(k))) {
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
            for (e_2 item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                // Rows that have an image may only use small images; d() == 2 is rejected.
                if (listRow.a() != null && listRow.d() == 2) {
                    throw new IllegalArgumentException("Rows must only use small-sized images");
                }
            }
            for (e_2 item : items) {
                if (!(item instanceof Row)) {
                    throw new IllegalArgumentException("Item in the list is not a Row");
                }
                Row listRow = (Row) item;
                Metadata metadata = listRow.b();
                if (metadata != null) {
                    boolean hasImage = listRow.a() != null;
                    Place metadataPlace = metadata.a();
                    boolean hasMarker = metadataPlace != null && metadataPlace.a() != null;
                    if (hasImage && hasMarker) {
                        throw new IllegalArgumentException("Rows can't have both a marker and an image");
                    }
                }
            }
            builder.d = itemList;
        }
        else {
            // With no POIs the template is set to loading and no list is attached.
            builder.b = true;
        }
        boolean hasList = builder.d != null;
        // Exactly one of the two must hold: loading, or a list is set.
        if (builder.b == hasList) {
            throw new IllegalArgumentException("Template is in a loading state but a list is set, or vice versa");
        }
        CarText currentTitle = builder.c;
        if ((currentTitle == null || currentTitle.d()) && builder.e == null) {
            throw new IllegalStateException("Either the title or header action must be set");
        }
        return new PlaceListMapTemplate(builder);
    }

    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation() {
        if (q.b.d(h_2.c_2.STARTED)) {
            AppManager manager = (AppManager) p.b(AppManager.class);
            b_2 callback = new b_2();
            l0_2 host = manager.c;
            RemoteUtils.c("invalidate", new g0_2(host, "app", "invalidate", callback));
        }
        int locationConstant = d6.e_2.a;
        j5.d_2 locationClient = new y5.f_2(p);
        s_2 tokenSource = new s_2();
        i9_2.d(100);
        d6.a_2 currentLocationRequest = new d6.a_2(60000L, 0, 100, Long.MAX_VALUE, false, 0, null, new WorkSource((WorkSource) null), null);
        o_2.a("cancellationToken may not be already canceled", !tokenSource.a());
        k5.o_2.a_2 taskBuilder = new k5.o_2.a_2<>();
        taskBuilder.a = new k8_2(4, currentLocationRequest, tokenSource);
        taskBuilder.d = 2415;
        f0 locationTask = locationClient.e(0, taskBuilder.a());
        m_2 completion = new m_2<>(tokenSource);
        locationTask.g(new x1.u_2(completion));
        b8.h_2 successListener = new b8.h_2();
        f0 resultTask = completion.a;
        resultTask.e(m6.n_2.a, successListener);
    }

} /* AppMainScreen */
