/*
 * Paints a place icon as a shape filled with a radial gradient, optionally overlaid on its top
 * part by a second gradient, then subclass content from drawContent, then a centred bold letter.
 * onBoundsChange builds both gradients from the IconStyle whenever the size changes, and draw
 * reads them. Bounds must therefore be set before drawing, or the shape gets a plain dark grey
 * fill instead of gradients.
 */
package app.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;

import androidx.car.app.CarAppUtils;

import app.poi.IconStyle;

public abstract class IconDrawable extends ShapeDrawable {
    public final IconStyle spec;
    public final Paint strokePaint = new Paint();
    public final Paint textPaint = new Paint();
    public RadialGradient fillGradient = null;
    public RadialGradient borderGradient = null;

    public IconDrawable(Context context, IconStyle spec) {
        this.spec = spec;
        // The shape fill starts dark grey and shows as-is whenever no gradient shader is set.
        getPaint().setColor(Color.DKGRAY);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(spec.textColor);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(CarAppUtils.dpToPx(context, 1.5f));
    }

    @Override
    public final void draw(Canvas canvas) {
        // A null fillGradient clears the shader, so the dark grey paint colour fills the shape
        // instead.
        getPaint().setShader(fillGradient);
        super.draw(canvas);
        IconStyle spec = this.spec;
        // A secondaryColor of 0 means no overlay; otherwise the shape is redrawn clipped to the
        // top secondaryFraction of the height, e.g. 0.5 of 40 px gives the top 20 px.
        if (spec.secondaryColor != 0) {
            canvas.save();
            canvas.clipRect(0, 0, getBounds().width(), getBounds().height() * spec.secondaryFraction);
            getPaint().setShader(borderGradient);
            super.draw(canvas);
            canvas.restore();
        }
        drawContent(canvas);
        Rect bounds = getBounds();
        Paint paint = this.textPaint;
        // Text size is half the shorter side, and the baseline is shifted by half of ascent plus
        // descent so glyphs sit vertically centred, e.g. height 40, ascent -18 and descent 5 give
        // 20 + 6.5 = 26.5.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float x = bounds.width() / 2f;
        float baseline = bounds.height() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(spec.letter, x, baseline, paint);
    }

    @Override
    public final void onBoundsChange(Rect r) {
        if (r.width() > 0 && r.height() > 0) {
            final float center = r.width() / 2f;
            IconStyle spec = this.spec;
            // Centre and radius both come from the width alone, so the gradient is circular over a
            // square area. It runs from the colour at the centre to 90% of that colour's
            // brightness at the edge.
            fillGradient = new RadialGradient(center, center, center,
                    spec.fillColor, colorMult(spec.fillColor, 0.9f), Shader.TileMode.CLAMP);
            borderGradient = new RadialGradient(center, center, center,
                    spec.secondaryColor, colorMult(spec.secondaryColor, 0.9f), Shader.TileMode.CLAMP);
        } else {
            // Empty bounds leave no gradients, so draw falls back to the flat fill.
            fillGradient = null;
            borderGradient = null;
        }
        super.onBoundsChange(r);
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha and colour filter reach only the letter, not the shape fill.
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        this.textPaint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size; subclasses may override this.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    /**
     * Scales the HSV brightness by f, e.g. value 1.0 at f 0.9 becomes 0.9; hue and saturation are
     * kept, and the result is fully opaque.
     */
    private int colorMult(int color, float f) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Called after the fills and before the letter, so subclass content sits between them.
     */
    public abstract void drawContent(Canvas canvas);
}
