// Stand-in for MPAndroidChart's Entry (2.x API), which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * One value of a data set, at an index into the chart's x-values.
 */
public class Entry {

    /**
     * These are final here, while MPAndroidChart's Entry offers setVal and setXIndex.
     */
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
