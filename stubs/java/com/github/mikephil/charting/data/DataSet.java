// Stand-in for MPAndroidChart's DataSet (2.x API), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The entries of one series, with its label and styling.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);

    public DataSet(List<T> yVals, String label) {
        // A null list is stored as it is here, so getYVals then returns null; MPAndroidChart 2.x
        // puts an empty list in its place.
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Ignored: this stand-in draws no value texts. */
    public void setValueTextSize(float size) {
    }

    /** Ignored: this stand-in draws no value texts. */
    public void setDrawValues(boolean enabled) {
    }

    /** Ignored: this stand-in has no touch highlighting. */
    public void setHighlightEnabled(boolean enabled) {
    }
}
