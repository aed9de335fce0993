package mapstyle;

import android.content.Context;

import androidx.car.app.CarAppUtils;

import app.poi.Place2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on a POI pin's info window opens that POI's details (the marker carries the Place2 as its tag).
 */
public final class ApplyMapStyleCallback implements GoogleMap.OnInfoWindowClickListener {
    public final Context context;

    public ApplyMapStyleCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        CarAppUtils.openDetails(context, (Place2) marker.getTag());
    }
}
