// Stand-in for MPAndroidChart's ValueFormatter: the chart asks it for axis labels and bar labels.
// Each call falls through to the next one, so overriding any of them changes the text: an axis
// label goes to getFormattedValue(value, axis), a bar label to getFormattedValue(y), and both end
// in getFormattedValue(value), which gives the plain number.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

public abstract class ValueFormatter implements IAxisValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}
