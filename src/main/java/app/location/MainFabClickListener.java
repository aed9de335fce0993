/*
 * Click handler that calls launchBillingFlow2 on the BillingManager singleton for AppMainActivity,
 * the same call the drawer's pro-info item makes.
 */
package app.location;

import android.view.View;

import app.billing.BillingManager;
import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class MainFabClickListener implements View.OnClickListener {

    public final AppMainActivity activity;

    public MainFabClickListener(AppMainActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View view) {
        BillingManager.getInstance().launchBillingFlow2(this.activity);
    }
}
