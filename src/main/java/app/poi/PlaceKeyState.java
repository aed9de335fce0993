package app.poi;

import android.os.Bundle;

import support.IntEnums;

/**
 * Couples a PlaceKey with an int state and converts the pair to and from a Bundle. The key is
 * nested under "db.l1" as its index and source ordinal, and the state is stored under "db.l2" as
 * an IntEnums ordinal. Both methods map null to null, and a null key round-trips as null.
 */
public final class PlaceKeyState {
    public final PlaceKey key;
    public int state;

    public PlaceKeyState(PlaceKey key, int state) {
        this.key = key;
        this.state = state;
    }

    public static Bundle toBundle(PlaceKeyState keyState) {
        Bundle bundle = null;
        if (keyState != null) {
            bundle = new Bundle();
            String keyId = ("db.l" + "1");
            Bundle keyBundle = null;
            // When a key is present, its source must be non-null, because ordinal() is called on
            // it.
            if (keyState.key != null) {
                keyBundle = new Bundle();
                keyBundle.putInt("db.k" + "1", keyState.key.index);
                keyBundle.putInt("db.k" + "2", keyState.key.source.ordinal());
            }
            bundle.putBundle(keyId, keyBundle);
            bundle.putInt("db.l" + "2", IntEnums.ordinal(keyState.state));
        }
        return bundle;
    }

    /**
     * A present key bundle needs a valid source ordinal: the index into LocationSource.values()
     * throws if it is out of range, and reordering that enum changes what stored bundles decode
     * to.
     */
    public static PlaceKeyState fromBundle(Bundle bundle) {
        PlaceKeyState keyState = null;
        if (bundle != null) {
            PlaceKey placeKey = null;
            Bundle keyBundle = bundle.getBundle("db.l" + "1");
            if (keyBundle != null) {
                int keyIndex = keyBundle.getInt("db.k" + "1");
                LocationSource keySource = LocationSource.values()[keyBundle.getInt("db.k" + "2")];
                placeKey = new PlaceKey(keyIndex, keySource);
            }
            // A missing state key reads as 0, which is then mapped through IntEnums.values(4).
            int keyStateIdx = bundle.getInt("db.l" + "2");
            int keyState2 = IntEnums.values(4)[keyStateIdx];
            keyState = new PlaceKeyState(placeKey, keyState2);
        }
        return keyState;
    }
}
