package app.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.shapes.OvalShape;

import androidx.car.app.CarAppUtils;

import app.poi.IconStyle;

/**
 * The map pin: a 32 dp disc with the letter and a dark ring, drawn into a bitmap of its intrinsic size.
 */
public final class CircleIcon extends IconDrawable {
    private final int size;

    public CircleIcon(Context context, IconStyle spec) {
        super(context, spec);
        setShape(new OvalShape());
        size = Math.round(CarAppUtils.dpToPx(context, 32f));
        setBounds(0, 0, size, size);
    }

    @Override
    public void drawContent(Canvas canvas) {
        float inset = strokePaint.getStrokeWidth() / 2f;
        canvas.drawOval(inset, inset, size - inset, size - inset, strokePaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
