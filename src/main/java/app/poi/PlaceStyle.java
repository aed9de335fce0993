package app.poi;

import android.graphics.Color;

import com.google.android.gms.internal.ads.sx0;

import validation.ValidationException;

/**
 * Validates style strings and builds a PlaceStyle from an sx0 foreground spec and an IconStyle.
 * parse checks three required strings, parses colors and an optional factor, and reports every
 * failure as a ValidationException.
 */
public final class PlaceStyle {
    public final sx0 foregroundSpec;
    public final IconStyle iconSpec;

    public PlaceStyle(sx0 fsp, IconStyle isp) {
        this.foregroundSpec = fsp;
        this.iconSpec = isp;
    }

    /**
     * category, colorBackground and colorIcon must be non-null; they are passed on as strings.
     * colorForeground is parsed as a color, and any failure there, such as a null or malformed
     * string, becomes a ValidationException carrying the cause's message.
     */
    public static PlaceStyle parse(String category, String colorBackground, String colorIcon,
                                   String textIcon, String colorForeground, String colorBackgroundAlternate,
                                   String colorAlternateFactor) throws ValidationException {
        if (category == null)
            throw new ValidationException("country must not be null");
        if (colorBackground == null)
            throw new ValidationException("name must not be null");
        if (colorIcon == null)
            throw new ValidationException("text must not be null");
        int colorBackgroundNew;
        // These defaults are kept when their optional inputs are null: alternate 0, icon color -1,
        // factor 0.5.
        int colorAlternateNew = 0;
        int colorIconNew = -1;
        float colorAlternateFactorNew = 0.5f;
        try {
            colorBackgroundNew = Color.parseColor(colorForeground);
            if (colorBackgroundAlternate != null) {
                colorAlternateNew = Color.parseColor(colorBackgroundAlternate);
                // The factor is read only when an alternate color is given; a value like "1.5" is
                // out of range and rejected.
                if (colorAlternateFactor != null) {
                    colorAlternateFactorNew = Float.parseFloat(colorAlternateFactor);
                    // This ValidationException is also caught by the catch below and rethrown with
                    // the same message.
                    if ((colorAlternateFactorNew < 0.0f) || (colorAlternateFactorNew > 1.0f))
                        throw new ValidationException("colorSecondaryFactory must be >= 0.0 and <= 1.0");
                }
            }
            if (textIcon != null)
                colorIconNew = Color.parseColor(textIcon);
        } catch (Exception ex) {
            throw new ValidationException(ex.getMessage());
        }
        // The color parsed from colorForeground becomes the IconStyle's second argument, followed
        // by the icon color, alternate color and factor.
        return new PlaceStyle(new sx0(category, colorBackground),
                              new IconStyle(colorIcon, colorBackgroundNew, colorIconNew,
                              colorAlternateNew, colorAlternateFactorNew));
    }
}
