// Stand-in for MPAndroidChart's ViewPortHandler (2.x API), which no registry here serves.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Holds the area of the chart view that the data is drawn into, between the axis labels.
 */
public class ViewPortHandler {

    /**
     * It starts empty, and nothing here sizes it.
     */
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
