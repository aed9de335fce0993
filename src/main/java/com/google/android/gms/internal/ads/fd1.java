package com.google.android.gms.internal.ads;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.config.DataModel;
import app.poi.PlaceAddress;
import app.poi.PlaceFix;

/**
 * Hands the device's last known location (LocationActivity.checkLocationSettings) to the data model, like a
 * new fix; there may be none.
 */
public final class fd1 implements OnSuccessListener<Location> {
    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            DataModel.getInstance().setUserLocation(new PlaceFix(location, new PlaceAddress()));
        }
    }
}
