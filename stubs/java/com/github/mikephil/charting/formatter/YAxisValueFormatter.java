// Stand-in for MPAndroidChart's YAxisValueFormatter (2.x API), which no registry here serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Turns a tick value of a y axis into its label.
 */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
