package app.poi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.np;

import z5.i_2;

public final class PlaceIcon {
    public Drawable drawable;
    public Bitmap bitmap;
    public g6.a_2 descriptor;

    public PlaceIcon(Drawable d, Bitmap b) {
        this.drawable = d;
        this.bitmap = b;
        this.descriptor = null;
    }

    /**
     * The descriptor is built on the first call and cached, so replacing bitmap later does not
     * rebuild it. It needs a non-null bitmap and np.u set beforehand. A RemoteException is
     * rethrown as g6.k_2.
     */
    public final g6.a_2 getDescriptor() {
        if (this.descriptor == null) {
            Bitmap bmp = this.bitmap;
            m5.o_2.j(bmp, "image must not be null");
            try {
                i_2 factory = np.u;
                m5.o_2.j(factory, "IBitmapDescriptorFactory is not initialized");
                s5.b_2 obj = factory.B1(bmp);
                this.descriptor = new g6.a_2(obj);
            } catch (RemoteException ex) {
                throw new g6.k_2(ex);
            }
        }
        return this.descriptor;
    }
}
