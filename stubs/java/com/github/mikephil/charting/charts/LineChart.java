// Stand-in for MPAndroidChart's LineChart (2.x API), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the lines of its data sets scaled into the view between the x axis and the left and right
 * y axes, which are labelled through their formatters. Entry x indexes are spread evenly over the
 * width; the y range runs from the lowest to the highest value of all entries.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Ignored: this stand-in has no touch zoom. */
    public void setScaleYEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike MPAndroidChart 2.x, this stub draws no legend, value labels, circles or
        // highlight.
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float pad = 8f * d;
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        // The y range is the bare data range, unlike MPAndroidChart 2.x, which by default starts
        // the y axis at zero and adds 10 percent space above and below.
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        float[] leftTicks = ticks(mAxisLeft, yMin, yMax);
        float[] rightTicks = ticks(mAxisRight, yMin, yMax);
        String[] leftLabels = yLabels(mAxisLeft, leftTicks);
        String[] rightLabels = yLabels(mAxisRight, rightTicks);

        // The content area leaves room for the labels of each enabled axis.
        float xLabelHeight = mXAxis.isEnabled() ? mXAxis.getTextSize() * d + pad / 2 : 0f;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF c = mViewPortHandler.getContentRect();
        c.set(pad + labelWidth(mAxisLeft, leftLabels, d),
                pad + (xBottom ? 0f : xLabelHeight),
                getWidth() - pad - labelWidth(mAxisRight, rightLabels, d),
                getHeight() - pad - (xBottom ? xLabelHeight : 0f));

        drawYAxis(canvas, mAxisLeft, leftTicks, leftLabels, true, c, d, yMin, yMax);
        drawYAxis(canvas, mAxisRight, rightTicks, rightLabels, false, c, d, yMin, yMax);

        List<String> xVals = mData.getXVals();
        int n = xVals.size();
        if (mXAxis.isEnabled() && n > 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(mXAxis.getTextSize() * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            String[] labels = new String[n];
            float widest = 0f;
            for (int i = 0; i < n; i++) {
                labels[i] = mXAxis.getValueFormatter() == null ? xVals.get(i)
                        : mXAxis.getValueFormatter().getXValue(xVals.get(i), i, mViewPortHandler);
                widest = Math.max(widest, mPaint.measureText(labels[i]));
            }
            // Labels are skipped evenly so that the drawn ones do not overlap.
            int step = Math.max(1, (int) Math.ceil((widest + pad) * n / Math.max(c.width(), 1f)));
            float baseline = xBottom ? c.bottom + pad / 2 + mXAxis.getTextSize() * d : c.top - pad / 2;
            for (int i = 0; i < n; i += step) {
                canvas.drawText(labels[i], xPos(i, n, c), baseline, mPaint);
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                setLinePaint(Color.LTGRAY, 1f);
                for (int i = 0; i < n; i += step) {
                    canvas.drawLine(xPos(i, n, c), c.top, xPos(i, n, c), c.bottom, mPaint);
                }
            }
            setLinePaint(Color.GRAY, mXAxis.getAxisLineWidth() * d);
            float y = xBottom ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }

        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int count = entries.size();
            float[] px = new float[count];
            float[] py = new float[count];
            for (int i = 0; i < count; i++) {
                px[i] = xPos(entries.get(i).getXIndex(), n, c);
                py[i] = yPos(entries.get(i).getVal(), c, yMin, yMax);
            }
            mPath.reset();
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    mPath.moveTo(px[0], py[0]);
                } else if (set.isDrawCubicEnabled()) {
                    // Control points follow the direction from the previous to the next point.
                    float k = set.getCubicIntensity();
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, count - 1);
                    mPath.cubicTo(px[i - 1] + k * (px[i] - px[before]), py[i - 1] + k * (py[i] - py[before]),
                            px[i] - k * (px[after] - px[i - 1]), py[i] - k * (py[after] - py[i - 1]),
                            px[i], py[i]);
                } else {
                    mPath.lineTo(px[i], py[i]);
                }
            }
            setLinePaint(set.getColor(), set.getLineWidth() * d);
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] ticks, String[] labels, boolean left,
                           RectF c, float d, float yMin, float yMax) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            setLinePaint(Color.LTGRAY, 1f);
            for (float tick : ticks) {
                canvas.drawLine(c.left, yPos(tick, c, yMin, yMax), c.right, yPos(tick, c, yMin, yMax), mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(axis.getTextSize() * d);
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? c.left - 4f * d : c.right + 4f * d;
        for (int i = 0; i < ticks.length; i++) {
            canvas.drawText(labels[i], x, yPos(ticks[i], c, yMin, yMax) + mPaint.getTextSize() / 3, mPaint);
        }
        setLinePaint(Color.GRAY, axis.getAxisLineWidth() * d);
        canvas.drawLine(left ? c.left : c.right, c.top, left ? c.left : c.right, c.bottom, mPaint);
    }

    /** The label values: exactly count evenly spread when forced, else round steps within the range. */
    private static float[] ticks(YAxis axis, float min, float max) {
        int count = Math.max(axis.getLabelCount(), 2);
        if (axis.isForceLabelsEnabled()) {
            float[] ticks = new float[count];
            for (int i = 0; i < count; i++) {
                ticks[i] = min + i * (max - min) / (count - 1);
            }
            return ticks;
        }
        // The step is 1, 2, 5 or 10 times a power of ten, at least range / (count - 1).
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double step = (r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] ticks = new float[Math.max(n, 0)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (float) (first + i * step);
        }
        return ticks;
    }

    /** Formatted labels, empty for ticks not drawn when only min and max are shown. */
    private static String[] yLabels(YAxis axis, float[] ticks) {
        String[] labels = new String[ticks.length];
        for (int i = 0; i < ticks.length; i++) {
            if (axis.isShowOnlyMinMaxEnabled() && i != 0 && i != ticks.length - 1) {
                labels[i] = "";
            } else if (axis.getValueFormatter() != null) {
                labels[i] = axis.getValueFormatter().getFormattedValue(ticks[i], axis);
            } else {
                labels[i] = new DecimalFormat("0.##").format(ticks[i]);
            }
        }
        return labels;
    }

    private float labelWidth(YAxis axis, String[] labels, float d) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(axis.getTextSize() * d);
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, mPaint.measureText(label));
        }
        return widest + 4f * d;
    }

    private void setLinePaint(int color, float width) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
    }

    private static float xPos(int index, int xCount, RectF c) {
        return xCount > 1 ? c.left + index * c.width() / (xCount - 1) : c.centerX();
    }

    private static float yPos(float value, RectF c, float yMin, float yMax) {
        return c.bottom - (value - yMin) / (yMax - yMin) * c.height();
    }
}
