package app.poi;

/**
 * How an icon is drawn: its letter, fill and text colours, and a secondary colour that fills the given
 * fraction of it.
 */
public final class IconStyle {
    public final String letter;
    public final int fillColor;
    public final int textColor;
    public final int secondaryColor;
    public final float secondaryFraction;

    public IconStyle(String letter, int fillColor, int textColor, int secondaryColor, float secondaryFraction) {
        this.letter = letter;
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.secondaryColor = secondaryColor;
        this.secondaryFraction = secondaryFraction;
    }
}
