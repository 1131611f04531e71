// Stand-in for MPAndroidChart's BarChart: a plain ViewGroup that keeps its data, axes, legend and
// description and draws one solid bar per entry, with the x-axis labels, the left axis labels and
// each bar's value label taken from their formatters. No animation, touch, legend or description
// is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends ViewGroup {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * The flag is ignored here; in MPAndroidChart it turns the chart's touch gestures on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Nothing is animated: the chart is simply redrawn. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f, minY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 4 * density;
        float bottomY = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : minY;
        float topY = maxY + (maxY - bottomY) * axisLeft.getSpaceTop() / 100f;
        if (topY <= bottomY) {
            topY = bottomY + 1;
        }
        float fromX = minX - 0.5f, toX = maxX + 0.5f;

        // Plot area: room for the left labels and for the x labels on their side.
        paint.setTextSize(axisLeft.getTextSize() * density);
        int yLabels = Math.max(2, axisLeft.getLabelCount());
        float left = getPaddingLeft();
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            for (int i = 0; i < yLabels; i++) {
                float v = bottomY + (topY - bottomY) * i / (yLabels - 1);
                left = Math.max(left, getPaddingLeft() + paint.measureText(
                        axisLeft.getValueFormatter().getAxisLabel(v, axisLeft)) + pad);
            }
        }
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xLabelHeight = xLabels ? xAxis.getTextSize() * density + pad : 0;
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float top = getPaddingTop() + (xAtTop ? xLabelHeight : 0);
        float bottom = getHeight() - getPaddingBottom() - (xAtTop ? 0 : xLabelHeight);
        float right = getWidth() - getPaddingRight();
        float xScale = (right - left) / (toX - fromX);
        float yScale = (bottom - top) / (topY - bottomY);

        paint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < yLabels; i++) {
                float v = bottomY + (topY - bottomY) * i / (yLabels - 1);
                canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(v, axisLeft),
                        left - pad, bottom - (v - bottomY) * yScale, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() - fromX) * xScale;
                float half = data.getBarWidth() * xScale / 2;
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(cx - half, top, cx + half, bottom, paint);
                }
                // A value under the axis minimum gets no bar.
                float barTop = bottom - Math.max(0f, e.getY() - bottomY) * yScale;
                paint.setColor(set.getColor(i));
                canvas.drawRect(cx - half, barTop, cx + half, bottom, paint);
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(data.getValueTextSize() * density);
                canvas.drawText(data.getValueFormatter().getBarLabel(e), cx, barTop - pad, paint);
                if (xLabels) {
                    paint.setTextSize(xAxis.getTextSize() * density);
                    canvas.drawText(xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis), cx,
                            xAtTop ? top - pad : bottom + xLabelHeight - pad, paint);
                }
            }
        }
    }
}
