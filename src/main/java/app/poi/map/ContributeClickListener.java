/*
 * Click handler for the Mapillary screen's contribute button that opens the FAQ using the
 * fragment's context; requireContext throws if the fragment is detached.
 */
package app.poi.map;

import android.view.View;

import androidx.car.app.CarAppUtils;

public final class ContributeClickListener implements View.OnClickListener {
    public final MapillaryFragment fragment;

    public ContributeClickListener(MapillaryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Same action as the "contribute" menu item
        CarAppUtils.openFaq(fragment.requireContext());
    }
}
