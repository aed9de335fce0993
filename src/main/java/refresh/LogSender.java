package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.poi.map.PoiListFragment;

/**
 * Pull to refresh on the POI list: loads the places again.
 */
public final class LogSender implements SwipeRefreshLayout.OnRefreshListener {
    public final PoiListFragment fragment;

    public LogSender(PoiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshPois();
    }
}
