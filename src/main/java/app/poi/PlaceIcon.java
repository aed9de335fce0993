package app.poi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Objects;

/**
 * Holds a drawable, a bitmap and a map marker descriptor that is built lazily from the bitmap.
 */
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
     * The first call builds the descriptor from bitmap and caches it; bitmap must be non-null
     * then, or requireNonNull throws. Replacing bitmap later does not change the cached
     * descriptor.
     */
    public final BitmapDescriptor getDescriptor() {
        if (this.descriptor == null) {
            Bitmap bmp = this.bitmap;
            Objects.requireNonNull(bmp, "image must not be null");
            this.descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        return this.descriptor;
    }
}
