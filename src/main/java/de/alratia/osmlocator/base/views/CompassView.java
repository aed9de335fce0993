package de.alratia.osmlocator.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow of a list row that points to its place: bearing is the direction to the place in degrees from north,
 * rotation the device's azimuth in radians as the sensors give it; the arrow shows their difference.
 */
public class CompassView extends View {
    public float rotation = 0f;
    public float bearing = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff616161);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        canvas.save();
        canvas.translate(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f);
        canvas.rotate(bearing - (float) Math.toDegrees(rotation));
        arrow.rewind();
        arrow.moveTo(0, -r);
        arrow.lineTo(r * 0.6f, r);
        arrow.lineTo(0, r * 0.5f);
        arrow.lineTo(-r * 0.6f, r);
        arrow.close();
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }
}
