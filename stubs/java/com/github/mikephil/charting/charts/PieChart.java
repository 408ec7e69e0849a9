// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
// Draws the slices of its data set as arcs (with hole, labels, values and legend); no touch rotation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

/**
 * Unlike the library's chart, a tap on a slice neither highlights it nor pushes it out; the
 * selection shift here only narrows the pie.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float extraLeft, extraTop, extraRight, extraBottom;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = Utils.convertDpToPixel(offset);
    }

    public void setExtraTopOffset(float offset) {
        extraTop = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        extraRight = Utils.convertDpToPixel(offset);
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = Utils.convertDpToPixel(offset);
    }

    /** Accepted and ignored: this stand-in does not rotate by touch. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = (PieDataSet) data.getDataSet();
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * 2f : 0f;
        float left = getPaddingLeft() + extraLeft, top = getPaddingTop() + extraTop;
        float right = getWidth() - getPaddingRight() - extraRight;
        float bottom = getHeight() - getPaddingBottom() - extraBottom - legendHeight;
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f - set.getSelectionShift();
        if (radius <= 0) return;
        float total = 0f;
        int visible = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float v = Math.abs(set.getEntryForIndex(i).getValue());
            total += v;
            if (v > 0) visible++;
        }
        float gap = visible > 1 ? (float) Math.toDegrees(set.getSliceSpace() / radius) : 0f;
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        float[] mid = new float[set.getEntryCount()];
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = total > 0 ? Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f : 0f;
            mid[i] = angle + sweep / 2f;
            if (sweep > gap) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(box, angle + gap / 2f, sweep - gap, true, paint);
            }
            angle += sweep;
        }
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(holeColor);
                paint.setAlpha(105);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : new ValueFormatter() { };
        float labelRadius = drawHole ? (radius + hole) / 2f : radius * 0.7f;
        float labelSize = Utils.convertDpToPixel(13f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            if (entry.getValue() == 0f) continue;
            double rad = Math.toRadians(mid[i]);
            float x = cx + (float) (labelRadius * Math.cos(rad)), y = cy + (float) (labelRadius * Math.sin(rad));
            // The entry label is drawn above its value here, whereas the library draws the value
            // at this point and the label one line below it.
            if (entry.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(labelSize);
                canvas.drawText(entry.getLabel(), x, y, paint);
                y += labelSize;
            }
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues && total > 0 ? entry.getValue() / total * 100f : entry.getValue();
                paint.setColor(Color.BLACK);
                paint.setTextSize(set.getValueTextSize());
                canvas.drawText(formatter.getPieLabel(value, entry), x, y, paint);
            }
        }
        if (legend.isEnabled()) {
            float size = legend.getTextSize(), x = left, y = getHeight() - getPaddingBottom() - extraBottom - size / 2f;
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < set.getEntryCount(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - size, x + size, y, paint);
                x += size * 1.5f;
                String label = String.valueOf(set.getEntryForIndex(i).getLabel());
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + size;
            }
        }
    }
}
