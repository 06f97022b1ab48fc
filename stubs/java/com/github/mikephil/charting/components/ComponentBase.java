// Stand-in for MPAndroidChart's ComponentBase (2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * What all chart components share: whether they are drawn, and their text size.
 */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
