/*
 * Click handler that asks the POI list fragment to refresh its POIs through refreshPois; it does
 * nothing else itself.
 */
package app.poi.map;

import android.view.View;

public final class RecenterClickListener implements View.OnClickListener {
    public final PoiListFragment fragment;

    public RecenterClickListener(PoiListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.refreshPois();
    }
}
