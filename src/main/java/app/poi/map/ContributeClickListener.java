package app.poi.map;

import android.view.View;

import androidx.car.app.q0_2;

/**
 * Click handler for the contribute button; it keeps the fragment only to reach its context.
 */
public final class ContributeClickListener implements View.OnClickListener {
    public final MapillaryFragment fragment;

    public ContributeClickListener(MapillaryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Same action as the "contribute" menu item
        q0_2.g(fragment.requireContext());
    }
}
