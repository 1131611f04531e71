// Stand-in for MPAndroidChart's YAxis: a value axis and the room left above the highest value
// (percent of the range).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private float spaceTop = 10f;

    /**
     * Ignored here, unlike MPAndroidChart's YAxis, which keeps the position.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
