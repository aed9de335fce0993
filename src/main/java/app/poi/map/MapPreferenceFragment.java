package app.poi.map;

import android.view.View;

import app.widget.MapPlaceholderView;

public class MapPreferenceFragment extends androidx.preference.a_2 {
    @Override
    public final void s(boolean z){}

    @Override
    public final View r() {
        // Each call builds a new placeholder view from the current context.
        return new MapPlaceholderView(getContext()).createView();
    }
}
