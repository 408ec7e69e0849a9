// Stand-in for CircularSeekBar (me.tankery.lib:circularSeekBar 1.4.x): not the real library, which no registry
// here serves. Draws a ring and the progress arc from the top; keeps progress within 0..max. No touch input.
package me.tankery.lib.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float progress, max = 100f;

    public CircularSeekBar(Context context) {
        super(context);
    }

    /**
     * None of the library's XML attributes (colours, stroke width, angles) are read, so onDraw
     * always uses its fixed values.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(max, progress));
        invalidate();
    }

    public void setMax(float max) {
        if (max <= 0) return;
        this.max = max;
        progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 5 * getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.argb(235, 74, 138, 255));
        canvas.drawArc(box, 270f, 360f * progress / max, false, paint);
    }
}
