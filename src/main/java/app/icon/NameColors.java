package app.icon;

/**
 * The palette for things coloured by their name's hash (route lines, generated icons): 22 opaque colours that
 * keep white text readable.
 */
public final class NameColors {
    public static final int[] PALETTE = {
            0xffd32f2f, 0xffc2185b, 0xff7b1fa2, 0xff512da8, 0xff303f9f, 0xff1976d2, 0xff0277bd, 0xff00838f,
            0xff00796b, 0xff2e7d32, 0xff558b2f, 0xff827717, 0xffef6c00, 0xffe64a19, 0xff5d4037, 0xff616161,
            0xff455a64, 0xffad1457, 0xff6a1b9a, 0xff283593, 0xff00695c, 0xffbf360c
    };
}
