package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import de.alratia.pharmacylocator.R;

import k7.b_2;

/**
 * A utility class to apply elevation overlay to surface color.
 */
public final class ElevationOverlay {

    // alpha applied to the accent color of the overlay
    public static final int DEFAULT_ELEVATION = (int) Math.round(5.1000000000000005);
    /**
     * All settings are read once in the constructor and never reread, so a changed theme needs a
     * new instance.
     */
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor; // only apply overlay to surfaces with this color (default)
    public final float density;
    
    /**
     * density turns the pixel elevation passed to overlay() into dp before the log curve is
     * applied.
     */
    public ElevationOverlay(Context context) {
        boolean enabled = b_2.b(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = r5.a_2.e(context, R.attr.elevationOverlayColor, 0);
        int accentColor = r5.a_2.e(context, R.attr.elevationOverlayAccentColor, 0);
        int defaultSurfaceColor = r5.a_2.e(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;

        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = defaultSurfaceColor;
        this.density = density;
    }
    
    /**
     * Returns overlay color for surface color and elevation
     * @param surfaceColor the surface color
     * @param elevation the elevation in pixels
     * @return the color surfaceColor + overlay
     */
    public final int overlay(int surfaceColor, float elevation) {
        // Only surfaces that match the theme's colorSurface after m0.a_2.c(..., 255) are tinted.
        // Any other color, or a disabled overlay, is returned unchanged.
        if (enabled && m0.a_2.c(surfaceColor, 255) == this.surfaceColor) {
            float elevationOverlayAlpha = 0;
            // A zero or negative density or elevation leaves the alpha at 0. This also keeps the
            // division away from zero.
            if (!(density <= 0) && !(elevation <= 0)) {
                float lf = (float) Math.log1p(elevation / density);
                // The alpha grows with the log of elevation in dp and is capped at 1. For example,
                // 8 px at density 2 gives log1p(4) ≈ 1.609, and (4.5 × 1.609 + 2) / 100 ≈ 0.092.
                elevationOverlayAlpha = Math.min(((4.5f * lf) + 2f) / 100f, 1f);
            }
            // The input alpha is saved before blending and passed back in the final step.
            int surfaceAlpha = Color.alpha(surfaceColor);
            int background = r5.a_2.i(elevationOverlayAlpha, m0.a_2.c(surfaceColor, 255), overlayColor);
            // The accent layer is skipped when no overlay is applied or when accentColor is 0.
            if (elevationOverlayAlpha > 0 && (accentColor != 0)) {
                // DEFAULT_ELEVATION is Math.round(5.1), which is 5.
                int overlayAccentColor = m0.a_2.c(accentColor, DEFAULT_ELEVATION);
                background = m0.a_2.b(overlayAccentColor, background);
            }
            surfaceColor = m0.a_2.c(background, surfaceAlpha);
        }
        return surfaceColor;
    }
}
