// Stand-in for MPAndroidChart's XAxisValueFormatter (2.x API), which no registry here serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns an x-value string of the chart data into the label drawn on the x axis.
 */
public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
