/*
 * Shows one place on the car display as a pane of labeled rows with a single navigate action and a
 * back header action. The address and distance rows are always present. Prices, opening hours and
 * accessibility rows depend on the place data and on Settings. The constructor registers the
 * screen as its own lifecycle observer, so onStart logs an analytics select_content event each
 * time the screen starts; the other lifecycle callbacks do nothing. Each onGetTemplate call
 * rebuilds the whole template from the held place and checks host limits before returning it.
 */
package de.alratia.osmlocator.base.car;

import analytics.AnalyticsLogger;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import support.IntEnums;

import carui.DetailsClickListener;

import androidx.car.app.CarAdHelper;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.poi.Place2;


import settings.Settings;

/**
 * Car screen with the details of a single place.
 */

public class AppDetailsScreen extends Screen implements DefaultLifecycleObserver {

    /**
     * The place to show, fixed at construction, so showing a different place needs a new screen.
     */
    public final Place2 place;

    public AppDetailsScreen(CarContext carContext, Place2 place) {
        super(carContext);
        // Registering here makes this object's DefaultLifecycleObserver methods run on the
        // screen's own lifecycle events, which is how onStart gets called.
        getLifecycle().addObserver(this);
        this.place = place;
    }

    @Override // DefaultLifecycleObserver
    public final void onStart(@NonNull LifecycleOwner owner) {
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppDetailsScreen");
        logger.analytics.logEvent("select_content", bundle);
    }

    @Override // DefaultLifecycleObserver
    public final void onCreate(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onResume(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onPause(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onDestroy(@NonNull LifecycleOwner owner) { }

    @Override // DefaultLifecycleObserver
    public final void onStop(@NonNull LifecycleOwner owner) { }

    @Override
    public final Template onGetTemplate() {
        Pane.Builder pane = new Pane.Builder();
        ArrayList rows = new ArrayList();

        Row.Builder rowAddress = new Row.Builder();
        rowAddress.setTitle(getCarContext().getString(R.string.address));
        rowAddress.addText(place.fix.address.toString());
        rows.add(rowAddress.build());

        // The one-character string gives the DistanceSpan a range of 0 to 1, the only character,
        // so the host can show the formatted distance for that span.
        SpannableString textDistance = new SpannableString(" ");
        // place.distance is divided by 1000 and passed as kilometers, so 2500 becomes 2.5 km. A
        // negative value throws before any span is built, and the whole template fails.
        double distanceKm = place.distance / 1000.0;
        if (distanceKm < 0.0) {
            throw new IllegalArgumentException("displayDistance must be a positive value");
        }
        textDistance.setSpan(DistanceSpan.create(Distance.create(distanceKm, Distance.UNIT_KILOMETERS)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Row.Builder rowDistance = new Row.Builder();
        rowDistance.setTitle(getCarContext().getString(R.string.distance));
        rowDistance.addText(textDistance);
        rows.add(rowDistance.build());

        // The prices row appears only when extras is non-empty. Its text is the extras bundle
        // formatted by CarAdHelper.formatBundleAsSpannable with argument 1.
        if (!place.extras.isEmpty()) {
            Row.Builder rowPrices = new Row.Builder();
            rowPrices.setTitle(getCarContext().getString(R.string.prices));
            rowPrices.addText(CarAdHelper.formatBundleAsSpannable(place.extras, 1));
            rows.add(rowPrices.build());
        }

        // This row needs both the openingHours setting and a non-empty phone string, and that
        // phone string is used as the row text.
        if (Settings.getInstance().openingHours && !place.phone.isEmpty()) {
            Row.Builder rowOpeningHours = new Row.Builder();
            rowOpeningHours.setTitle(getCarContext().getString(R.string.opening_hours));
            rowOpeningHours.addText(place.phone);
            rows.add(rowOpeningHours.build());
        }

        // This row is skipped when the setting is off or category is 1. A result of 1, 2 or 3 from
        // IntEnums.ordinal selects yes, limited or no; any other value shows unknown.
        if (Settings.getInstance().accessibility)
            if (place.category != 1) {
                Row.Builder rowAccessibility = new Row.Builder();
                rowAccessibility.setTitle(getCarContext().getString(R.string.accessibility));
                switch (IntEnums.ordinal(place.category)) {
                    case 1:
                        rowAccessibility.addText(getCarContext().getString(R.string.accessibility_yes));
                        break;
                    case 2:
                        rowAccessibility.addText(getCarContext().getString(R.string.accessibility_limited));
                        break;
                    case 3:
                        rowAccessibility.addText(getCarContext().getString(R.string.accessibility_no));
                        break;
                    default:
                        rowAccessibility.addText(getCarContext().getString(R.string.accessibility_unknown));
                        break;
                }
                rows.add(rowAccessibility.build());
            }

        // Click handling for the navigate action lives in DetailsClickListener, which receives
        // this screen.
        Action.Builder actionNavigate = new Action.Builder();
        String navigateTitle = getCarContext().getString(R.string.navigate_here);
        Objects.requireNonNull(navigateTitle);
        actionNavigate.setTitle(CarText.create(navigateTitle));
        DetailsClickListener navigateListener = new DetailsClickListener(this);
        boolean parkedOnly = (Object) navigateListener instanceof ParkedOnlyOnClickListener;
        actionNavigate.setOnClickListener(navigateListener);
        pane.addAction(actionNavigate.build());

        // The address and distance rows are always added above, so the list holds at least two
        // rows here. The rows are copied into the pane after its action.
        if (rows.size() == 0) {
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        }
        for (Object row : rows) {
            pane.addRow((Row) row);
        }
        // The pane is built before the template so its action count can be read below.
        Pane builtPane = pane.build();
        PaneTemplate.Builder template = new PaneTemplate.Builder(builtPane);
        // The place name becomes the header title. A null name stops here with a
        // NullPointerException from requireNonNull.
        String title = place.name;
        Objects.requireNonNull(title);
        CarText titleText = CarText.create(title);
        template.setTitle(title);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        template.setHeaderAction(back);

        // Validate the actions and rows of the pane against the host's limits
        // The pane's actions and rows are checked against the limits in e_2.d before the template
        // is returned.
        int actionCount = builtPane.getActions().size();
        // Only the navigate action is added to the pane, so the count is 1, within the limit of 2.
        int maxActions = 2;
        if (actionCount > maxActions) {
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        }

        CarText currentTitle = titleText;
        if ((currentTitle == null || currentTitle.isEmpty()) && back == null) {
            throw new IllegalStateException("Either the title or header action must be set");
        }
        return template.build();
    }

} /* AppDetailsScreen */
