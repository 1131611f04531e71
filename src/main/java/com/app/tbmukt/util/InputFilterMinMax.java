package com.app.tbmukt.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the resulting text parses as a number inside [min, max], or between 0
 * and the smaller bound while it is still being typed.
 */
public class InputFilterMinMax implements InputFilter {

    private double min, max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Text as it would read after the edit: the replaced range of dest is dropped
            String strOriginal=dest.toString();
            String strNew= strOriginal.substring(0,dstart);

            strNew+=source;
            strNew+=strOriginal.substring(dend, strOriginal.length());

            double input = Double.parseDouble(strNew);
            // A value still below the lower bound may be the first digits of one in range
            if (isInRange(min, max, input) || isInRange(0, Math.min(min, max), input))
                return null;
        } catch (NumberFormatException nfe) { }
        // An empty replacement refuses the edit. Deleting all text leaves "", which does not
        // parse, so that edit is refused too.
        return "";
    }

    /**
     * Inclusive at both ends, and the bounds may come in either order: isInRange(100, 10, 50) is
     * true.
     */
    public static boolean isInRange(double a, double b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
