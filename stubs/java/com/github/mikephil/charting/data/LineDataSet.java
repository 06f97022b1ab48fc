// Stand-in for MPAndroidChart's LineDataSet (2.x API), which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A series drawn as a line, straight or smoothed (cubic).
 */
public class LineDataSet extends DataSet<Entry> {

    private boolean mDrawCubic = false;
    private float mCubicIntensity = 0.2f;
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public boolean isDrawCubicEnabled() {
        return mDrawCubic;
    }

    /** How far the curve bends towards its neighbours, used only with cubic drawing. */
    public void setCubicIntensity(float intensity) {
        // The value is stored unclamped; MPAndroidChart 2.x limits it to 0.05..1.
        mCubicIntensity = intensity;
    }

    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    /** Ignored: this stand-in draws no circles at the entries. */
    public void setDrawCircles(boolean enabled) {
    }

    /** Ignored: this stand-in draws no circles at the entries. */
    public void setDrawCircleHole(boolean enabled) {
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        // The value is stored as given; the library limits it to 0.2..10 and keeps pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
