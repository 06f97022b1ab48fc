// Stand-in for MPAndroidChart's AxisBase (2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * What both axes share: the axis line and the grid lines at their labels.
 */
public abstract class AxisBase extends ComponentBase {

    private float mAxisLineWidth = 1f;
    private boolean mDrawGridLines = true;

    /** Width in dp. */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }
}
