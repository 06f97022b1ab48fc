// Stand-in for MPAndroidChart's LineData (2.x API), which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The x-values of a line chart and its data sets, whose entries index into the x-values.
 */
public class LineData {

    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets = new ArrayList<>();

    public LineData(List<String> xVals, LineDataSet dataSet) {
        // This makes no check on entry counts; MPAndroidChart 2.x throws IllegalArgumentException
        // when a set has more entries than there are x-values.
        mXVals = xVals;
        mDataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The lowest value of all entries, or 0 without entries. */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getYVals()) min = Math.min(min, e.getVal());
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** The highest value of all entries, or 0 without entries. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getYVals()) max = Math.max(max, e.getVal());
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
