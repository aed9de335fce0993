package geocoding;

import app.poi.PlaceFix;

/**
 * Told by ReverseLookupTask when the address of a fix has been looked up and stored in it.
 */
public interface LocationDataListener {
    void onAddressChanged(PlaceFix fix);
}
