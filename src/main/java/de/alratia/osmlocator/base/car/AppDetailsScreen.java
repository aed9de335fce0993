package de.alratia.osmlocator.base.car;

import analytics.AnalyticsLogger;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.car.app.e0_2;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.u_2;
import androidx.car.app.t0_2;
import androidx.car.app.u0_2;
import androidx.lifecycle.d_2;
import androidx.lifecycle.m_2;

import b0.h_2;

import carui.DetailsClickListener;

import com.google.android.gms.internal.measurement.m2_2;
import com.google.android.gms.internal.measurement.z1_2;

import de.alratia.pharmacylocator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.poi.Place2;

import r.c_2;
import r.e_2;

import settings.Settings;

/**
 * Car screen with the details of a single place.
 */

public class AppDetailsScreen extends u0_2 implements d_2 {

    public final Place2 place;

    public AppDetailsScreen(e0_2 carContext, Place2 place) {
        super(carContext);
        q.a(this);
        this.place = place;
    }

    /**
     * Logs a select_content analytics event with content_type "AppDetailsScreen" each time this
     * callback runs.
     */
    @Override // DefaultLifecycleObserver
    public final void j() {
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppDetailsScreen");
        m2_2 measurement = logger.analytics.a;
        measurement.b(new z1_2(measurement, null, "select_content", bundle, false));
    }

    @Override // DefaultLifecycleObserver
    public final void i(m_2 owner) { }

    @Override // DefaultLifecycleObserver
    public final void e() { }

    @Override // DefaultLifecycleObserver
    public final void d() { }

    @Override // DefaultLifecycleObserver
    public final void a() { }

    @Override // DefaultLifecycleObserver
    public final void g() { }

    /**
     * Builds the pane: address and distance rows always, then optional price, opening-hours and
     * accessibility rows, and a single navigate action.
     */
    @Override
    public final u_2 m() {
        Pane.a_2 pane = new Pane.a_2();
        ArrayList rows = pane.a;

        Row.a_2 rowAddress = new Row.a_2();
        rowAddress.c(p.getString(R.string.address));
        // place.fix.address must be non-null, or building the screen fails here.
        rowAddress.a(place.fix.address.toString());
        rows.add(rowAddress.b());

        // The single space is a placeholder. The DistanceSpan covers that one character, so the
        // host shows the distance in its place.
        SpannableString textDistance = new SpannableString(" ");
        // place.distance is divided by 1000; for example, 2500 becomes 2.5.
        double distanceKm = place.distance / 1000.0;
        // A negative distance aborts building the template, so such a place cannot be shown.
        if (distanceKm < 0.0) {
            throw new IllegalArgumentException("displayDistance must be a positive value");
        }
        textDistance.setSpan(new DistanceSpan(new Distance(distanceKm)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Row.a_2 rowDistance = new Row.a_2();
        rowDistance.c(p.getString(R.string.distance));
        rowDistance.a(textDistance);
        rows.add(rowDistance.b());

        // The prices row is added only when the place has extras.
        if (!place.extras.isEmpty()) {
            Row.a_2 rowPrices = new Row.a_2();
            rowPrices.c(p.getString(R.string.prices));
            rowPrices.a(t0_2.c(place.extras, 1));
            rows.add(rowPrices.b());
        }

        // This row appears only when the opening-hours setting is on and place.phone is non-empty.
        // Its text comes from place.phone.
        if (Settings.getSettings().openingHours && !place.phone.isEmpty()) {
            Row.a_2 rowOpeningHours = new Row.a_2();
            rowOpeningHours.c(p.getString(R.string.opening_hours));
            rowOpeningHours.a(place.phone);
            rows.add(rowOpeningHours.b());
        }

        // This row is skipped when the setting is off or category is 1. A result of 1, 2 or 3 from
        // h_2.b selects yes, limited or no; any other value shows unknown.
        if (Settings.getSettings().accessibility)
            if (place.category != 1) {
                Row.a_2 rowAccessibility = new Row.a_2();
                rowAccessibility.c(p.getString(R.string.accessibility));
                switch (h_2.b(place.category)) {
                    case 1:
                        rowAccessibility.a(p.getString(R.string.accessibility_yes));
                        break;
                    case 2:
                        rowAccessibility.a(p.getString(R.string.accessibility_limited));
                        break;
                    case 3:
                        rowAccessibility.a(p.getString(R.string.accessibility_no));
                        break;
                    default:
                        rowAccessibility.a(p.getString(R.string.accessibility_unknown));
                        break;
                }
                rows.add(rowAccessibility.b());
            }

        Action.a_2 actionNavigate = new Action.a_2();
        String navigateTitle = p.getString(R.string.navigate_here);
        Objects.requireNonNull(navigateTitle);
        actionNavigate.a = CarText.a(navigateTitle);
        DetailsClickListener navigateListener = new DetailsClickListener(this);
        // The listener's type decides whether the click delegate is marked parked-only.
        boolean parkedOnly = (Object) navigateListener instanceof ParkedOnlyOnClickListener;
        actionNavigate.c = new OnClickDelegateImpl(navigateListener, parkedOnly);
        pane.b.add(actionNavigate.a());

        // The address and distance rows are always added above, so rows holds at least two entries
        // here and this never throws.
        if (rows.size() == 0) {
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        }
        Pane builtPane = new Pane(pane);
        PaneTemplate.a_2 template = new PaneTemplate.a_2(builtPane);
        String title = place.name;
        Objects.requireNonNull(title);
        CarText titleText = template.a = CarText.a(title);
        c_2.e.b(titleText);
        // The back action is set as the header action, so the title-or-header check below always
        // passes.
        Action back = Action.b;
        Objects.requireNonNull(back);
        r.a_2.h.a(Collections.singletonList(back));
        template.c = back;

        // Validate the actions and rows of the pane against the host's limits
        e_2 paneConstraints = e_2.d;
        // The pane's actions and rows are checked against the limits in e_2.d before the template
        // is returned.
        int actionCount = builtPane.a().size();
        int maxActions = paneConstraints.a;
        if (actionCount > maxActions) {
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        }
        paneConstraints.a(builtPane.b());
        r.a_2.g.a(builtPane.a());

        CarText currentTitle = template.a;
        if ((currentTitle == null || currentTitle.d()) && template.c == null) {
            throw new IllegalStateException("Either the title or header action must be set");
        }
        return new PaneTemplate(template);
    }

} /* AppDetailsScreen */
