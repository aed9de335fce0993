package app.listener;

import android.view.View;

import androidx.car.app.CarAppUtils;

import app.location.PoiDetailsActivity;

/**
 * Web search button of the details screen: searches the web for the place's name and address, as
 * the menu item "search in web" does.
 */
public final class WebSearchClickListener implements View.OnClickListener {

    public final PoiDetailsActivity activity;
    // kind of action as given by the caller; 1 is the web search
    public final int type;

    public WebSearchClickListener(PoiDetailsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // poiDetails is read at click time, not when the listener is made.
        CarAppUtils.webSearch(activity, activity.poiDetails);
    }
}
