// Stand-in for MPAndroidChart's Chart (2.x API), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view that keeps its data, legend and description. Without data it draws the no-data text
 * in the middle with the info paint.
 */
public abstract class Chart<T> extends View {

    /** Selects the paint of the no-data text in getPaint. */
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Legend mLegend = new Legend();
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNoDataText = "No chart data available.";
    /**
     * Starts empty, so no description is drawn until one is set, unlike MPAndroidChart 2.x, whose
     * charts start with a default description text that they draw.
     */
    private String mDescription = "";

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * density);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(9f * density);
    }

    /** Keeps the data; invalidate() draws it. */
    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /** Drops the data, so the chart draws the no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    /** Text drawn in the bottom right corner; empty draws none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** The paint for PAINT_INFO, or null for any other value. */
    public Paint getPaint(int which) {
        // Unlike MPAndroidChart 2.x, which also returns the description paint for
        // PAINT_DESCRIPTION, this stub returns only the info paint.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            float pad = 4f * getResources().getDisplayMetrics().density;
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mDescPaint);
        }
    }
}
