package androidx.car.app;

/**
 * The app's own bundle keys, which R8 merged into this class: DataModel reads a place's fuel-detail state
 * under d(3), and FuelDetailTask writes it there. The code hides the key texts behind this call; none is
 * decoded here: each key is made from its index, so reader and writer meet on the same key.
 */
public final class b_2 {

    public static String d(int index) {
        return "b_2." + index;
    }
}
