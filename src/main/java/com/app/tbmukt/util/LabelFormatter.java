/*
 * Maps chart axis positions to text labels taken from a list given at construction.
 */
package com.app.tbmukt.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LabelFormatter extends ValueFormatter {

    private List<String> lableList;

    public LabelFormatter(List<String> lableList) {
        this.lableList = lableList;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // With three labels, 2.7 passes the check and truncates to index 2, while 3.0 or more
        // gives an empty label.
        if (lableList.size() > value)
            return lableList.get((int) value);
        else
            return "";
    }
}
