// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, Projection projection);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    /** The same move under the wrapper name a caller uses. */
    protected CameraUpdate(CameraUpdate update) {
        this.move = update.move;
    }
}
