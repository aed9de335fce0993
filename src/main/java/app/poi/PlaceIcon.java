package app.poi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class PlaceIcon {
    public Drawable drawable;
    public Bitmap bitmap;
    public BitmapDescriptor descriptor;

    public PlaceIcon(Drawable d, Bitmap b) {
        this.drawable = d;
        this.bitmap = b;
        this.descriptor = null;
    }

    /**
     * The descriptor is built on the first call and cached, so replacing bitmap later does not
     * rebuild it. It needs a non-null bitmap.
     */
    public final BitmapDescriptor getDescriptor() {
        if (this.descriptor == null) {
            this.descriptor = BitmapDescriptorFactory.fromBitmap(this.bitmap);
        }
        return this.descriptor;
    }
}
