// Stand-in for MPAndroidChart's Legend: the chart's legend part (not drawn by the stand-in chart).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
