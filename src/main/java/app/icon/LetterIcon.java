package app.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.shapes.OvalShape;

import app.poi.IconStyle;

/**
 * The list icon: a disc with the letter, as large as the view that shows it.
 */
public final class LetterIcon extends IconDrawable {
    public LetterIcon(Context context, IconStyle spec) {
        super(context, spec);
        setShape(new OvalShape());
    }

    @Override
    public void drawContent(Canvas canvas) {
        // the disc and the letter are all of it
    }
}
