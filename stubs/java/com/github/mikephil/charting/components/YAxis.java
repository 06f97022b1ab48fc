// Stand-in for MPAndroidChart's YAxis (2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * A y axis: how many labels it has, which of them are drawn and how they are formatted.
 */
public class YAxis extends AxisBase {

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private boolean mShowOnlyMinMax = false;
    private YAxisValueFormatter mFormatter;

    /**
     * With force the labels are exactly count, evenly spread from the lowest to the highest value;
     * without it count is a guide for round steps.
     */
    public void setLabelCount(int count, boolean force) {
        // Any count is kept; MPAndroidChart 2.x first clamps it to 2..25.
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** Draws only the first and the last label. */
    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    public boolean isShowOnlyMinMaxEnabled() {
        return mShowOnlyMinMax;
    }

    /** Null draws the values with up to two decimals. */
    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mFormatter;
    }
}
