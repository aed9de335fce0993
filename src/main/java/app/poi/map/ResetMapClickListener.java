/*
 * Click handler for the map's reset button that calls the fragment's resetCamera. The base version
 * is empty, so the camera only moves in subclasses that override it, such as PoiMapFragment.
 */
package app.poi.map;

import android.view.View;

public final class ResetMapClickListener implements View.OnClickListener {
    public final BaseMapFragment fragment;

    public ResetMapClickListener(BaseMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.resetCamera();
    }
}
