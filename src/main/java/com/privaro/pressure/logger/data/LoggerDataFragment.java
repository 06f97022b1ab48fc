/*
 * Shows one logged data file in two tabs: Data, the inherited action list, and Chart, three
 * stacked line charts for the measurement and two SP on/off signals. The view creates its
 * presenter with the log path from the arguments. setChartLoadingState, setChartError and
 * setChartData then switch the chart area between loading, error and filled states, and each
 * returns early if the views are unbound. Tabs are added to the activity's shared TabLayout in
 * onActivityCreated and removed in onDestroyView, and the chosen tab survives recreation through
 * mLastTabPosition. The static formatter classes turn axis values into the labels the charts draw.
 */
package com.privaro.pressure.logger.data;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.privaro.pressure.R;
import com.privaro.pressure.logger.BaseLoggerFragment;
import com.privaro.pressure.navigation.FunctionMenuCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/*
 * LoggerDataFragment
 *
 * UI for displaying data saved on Logger.
 */
public class LoggerDataFragment
        extends BaseLoggerFragment
        implements FunctionMenuCreator, TabLayout.OnTabSelectedListener{

    /**
     * Index of the last selected tab, 0 for Data and 1 for Chart. It is saved under "selectedTab"
     * and selected again in onActivityCreated, and starts at 0 on a fresh screen.
     */
    private int mLastTabPosition;
    /**
     * MEASURING_VALUE gets smooth curves and numeric Y labels. SP gets straight lines, no Y zoom,
     * and On/Off plus name labels.
     */
    private enum ChartType { MEASURING_VALUE, SP }

    /**
     * This layout belongs to the activity, not to this fragment's layout, so the tabs added here
     * must be taken off again in onDestroyView.
     */
    private TabLayout mTabLayout;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.serial_number) TextView serialNumberView;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.chart_container) View mChartContainer;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.data_chart) LineChart mDataChart;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.sp1_chart) LineChart mSP1Chart;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.sp2_chart) LineChart mSP2Chart;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.chart_y_units) TextView mChartYUnits;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);// Needed for function menu call.
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the functions action visible for this screen before the base class finishes
        // preparing the menu.
        menu.findItem(R.id.action_functions).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bound views, including mWrite and the charts, are used right after this call, so the
        // base class must have inflated and bound the layout by then. Arguments must be set; a
        // missing "log" entry gives the presenter a null path. A new presenter is made on each
        // view creation.
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Path to displayed log
        String logPath =  getArguments().getString("log", null);

        // Attaching presenter
        mPresenter = new LoggerDataPresenterImpl(this, logPath);

        // Remove unwanted views
        mWrite.setVisibility(View.GONE);

        // Init charts
        initChart(mDataChart, ChartType.MEASURING_VALUE);
        // Both SP charts share one setup; their data and formatters come later through
        // configureChart.
        initChart(mSP1Chart, ChartType.SP);
        initChart(mSP2Chart, ChartType.SP);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up top-most tab-layout.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_data));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.tab_chart));
        // The first child of TabLayout holds one view per tab, so children 0 and 1 are the two
        // tabs just added and get the selector background.
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        tabStrip.getChildAt(0).setBackgroundResource(R.drawable.tab_selector);
        tabStrip.getChildAt(1).setBackgroundResource(R.drawable.tab_selector);

        mTabLayout.setOnTabSelectedListener(this);

        // Style chart
        Paint infoPaint = mDataChart.getPaint(Chart.PAINT_INFO);
        // PAINT_INFO draws the chart's no-data text, such as the loading and no-data messages set
        // later.
        infoPaint.setTextSize(getResources().getDimension(R.dimen.text_size_default));
        infoPaint.setColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        mTabLayout.setOnTabSelectedListener(this);

        // Restore state if needed
        if (savedInstanceState != null) {
            // Only a restored instance reads the saved tab; otherwise the field keeps its current
            // value, 0 at first.
            mLastTabPosition = savedInstanceState.getInt("selectedTab", 0);
        }

        // Selecting after the listener is set lets onTabSelected switch the Data and Chart panes
        // to match the tab.
        mTabLayout.getTabAt(mLastTabPosition).select();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onActivityCreated under the same key.
        outState.putInt("selectedTab", mLastTabPosition);
    }

    @Override
    public void createFunctionMenu() {
        // The function menu content comes from the presenter.
        mPresenter.createFunctionMenu();
    }

    public void setChartLoadingState() {
        // These views are null before binding and after unbind clears them, so a call that arrives
        // then returns without touching them.
        if (mDataChart == null || mSP1Chart == null || mSP2Chart == null) {
            return;
        }

        // The message shows only while the chart has no data. The SP charts and the serial number
        // stay hidden until setChartData.
        mDataChart.setNoDataText(mContext.getString(R.string.logger_chart_loading));
        mSP1Chart.setVisibility(View.GONE);
        mSP2Chart.setVisibility(View.GONE);
        serialNumberView.setVisibility(View.GONE);
    }

    public void setChartError() {
        if (mDataChart == null || mSP1Chart == null || mSP2Chart == null) {
            return;
        }
        mChartYUnits.setVisibility(View.GONE);
        // Clearing removes old data so the no-data text is drawn instead of a stale graph.
        mDataChart.clear();
        mDataChart.setNoDataText(mContext.getString(R.string.logger_chart_no_data));
        mSP1Chart.setVisibility(View.GONE);
        mSP2Chart.setVisibility(View.GONE);
        serialNumberView.setVisibility(View.GONE);
    }

    /**
     * All three charts share xValues, so each entry list must index into the same x labels.
     * valuePrecision only affects the measurement chart's Y labels.
     */
    public void setChartData(String serialNumber, ArrayList<Entry> data, ArrayList<Entry> sp1, ArrayList<Entry> sp2,
                             ArrayList<String> xValues, int valuePrecision, String xAxisUnit, String yUnit) {

        if (mDataChart == null || mSP1Chart == null || mSP2Chart == null) {
            return;
        }

        // Show SP charts
        mSP1Chart.setVisibility(View.VISIBLE);
        mSP2Chart.setVisibility(View.VISIBLE);
        // Show Y unit
        mChartYUnits.setVisibility(View.VISIBLE);
        mChartYUnits.setText(String.format(getString(R.string.logger_chart_unit),
                yUnit));


        // First graph will be logged measurement
        LineDataSet lineDataSet = getChartDataSet(data, ChartType.MEASURING_VALUE);
        lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        // id is 0 because the measurement chart uses YAxisValue, which needs no name label; the SP
        // charts pass their name resource for YAxisValueLabelSP.
        configureChart(mDataChart, lineDataSet, xValues, valuePrecision,
                xAxisUnit, ChartType.MEASURING_VALUE, 0);

        // Second graph will be for SP1
        lineDataSet = getChartDataSet(sp1, ChartType.SP);
        lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.colorSP1));
        configureChart(mSP1Chart, lineDataSet, xValues, valuePrecision, xAxisUnit,
                ChartType.SP, R.string.logger_chart_sp1);

        // Third graph will be for SP2
        lineDataSet = getChartDataSet(sp2, ChartType.SP);
        lineDataSet.setColor(ContextCompat.getColor(mContext, R.color.colorSP2));
        configureChart(mSP2Chart, lineDataSet, xValues, valuePrecision, xAxisUnit, ChartType.SP, R.string.logger_chart_sp2);

        // A null or empty serial hides the view instead of showing a blank line.
        if (serialNumber != null && !serialNumber.isEmpty()) {
            serialNumberView.setText(serialNumber);
            serialNumberView.setVisibility(View.VISIBLE);
        } else {
            serialNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the axis style once per chart, with X labels at the bottom and both Y axes drawn. On SP
     * charts Y zoom is off, the right axis shows only its min and max, and the left axis is forced
     * to exactly three evenly spaced labels, whose middle one YAxisValueLabelSP uses for the name.
     */
    private void initChart(LineChart chart, ChartType chartType) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1.5f);
        xAxis.setTextSize(12f);

        YAxis yAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();

        // Gridlines stay visible only on the measurement graph
        rightAxis.setEnabled(true);
        rightAxis.setAxisLineWidth(1.5f);
        rightAxis.setTextSize(12f);
        yAxis.setEnabled(true);
        yAxis.setAxisLineWidth(1.5f);
        yAxis.setTextSize(12f);

        if (chartType == ChartType.SP) {
            chart.setScaleYEnabled(false); // kill off Y zoom used for SP chart
            rightAxis.setShowOnlyMinMax(true);
            rightAxis.setDrawGridLines(false);
            yAxis.setEnabled(true);
            yAxis.setDrawGridLines(false);
            yAxis.setLabelCount(3, true);
            yAxis.setTextSize(12f);
        }

        // Each chart holds one data set, so there is no legend, and the description text is empty.
        chart.getLegend().setEnabled(false); // disable legend
        chart.setDescription(""); // set the description
    }

    private LineDataSet getChartDataSet(ArrayList<Entry> entries, ChartType chartType) {
        // The data set has no label; legends are turned off in initChart.
        LineDataSet dataSet = new LineDataSet(entries, null);
        if (chartType == ChartType.MEASURING_VALUE) {
            // With cubic drawing, a jump between 0 and 1 on an SP chart would be drawn curved, so
            // only the measurement set is smoothed.
            dataSet.setDrawCubic(true);
        } else {
            dataSet.setDrawCubic(false);
        }
        // Intensity only matters when cubic drawing is on, so it has no effect on SP sets.
        dataSet.setCubicIntensity(0.2f);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(2f);
        dataSet.setValueTextSize(10f);
        // Only the line is drawn, with no per-point circles or value labels.
        dataSet.setDrawValues(false);
        dataSet.setDrawCircleHole(false);

        return dataSet;
    }

    /**
     * Installs the axis formatters for the chart type, then wraps the set with the shared x labels
     * and redraws. For SP charts, id is the string resource drawn as the chart's name.
     */
    public void configureChart(LineChart chart, LineDataSet lineDataSet, ArrayList<String> xValues,
                               @SuppressWarnings("SameParameterValue") int valuePrecision,
                               String xAxisUnit, ChartType chartType, int id) {

        // Configure X title and Y labels formatter
        chart.getXAxis().setValueFormatter(new XAxisValue(xAxisUnit));
        YAxis axisLeft = chart.getAxisLeft();
        YAxis axisRight = chart.getAxisRight();
        if (chartType == ChartType.MEASURING_VALUE) {
            // Both Y axes use the same pattern; for example, precision 2 shows 12.3456 as "12.35".
            axisLeft.setValueFormatter(new YAxisValue(valuePrecision));
            axisRight.setValueFormatter(new YAxisValue(valuePrecision));
        } else { // Set labels for SP charts
            // The left axis carries the SP name at its middle label. The right axis shows Off for
            // 0 and On for anything else.
            axisLeft.setValueFormatter(new YAxisValueLabelSP(mContext, id));
            axisRight.setValueFormatter(new YAxisValueSP(mContext));
        }

        lineDataSet.setHighlightEnabled(false); // Disable highlighting

        // Each Entry's x index points into xValues, whose strings XAxisValue formats. invalidate
        // makes the chart redraw with the new data.
        LineData lineData = new LineData(xValues, lineDataSet);
        chart.setData(lineData);
        chart.invalidate();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Changing tab
        if (tab.getPosition() == 1) { // Chart
            // Only one pane is visible at a time; mActionList is the inherited Data list.
            mActionList.setVisibility(View.GONE);
            mChartContainer.setVisibility(View.VISIBLE);
        } else { // Data
            mChartContainer.setVisibility(View.GONE);
            mActionList.setVisibility(View.VISIBLE);
        }
        // Kept for onSaveInstanceState.
        mLastTabPosition = tab.getPosition();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the onActivityCreated setup on the activity's shared TabLayout so these tabs and
        // this listener do not outlive the view.
        mTabLayout.setVisibility(View.GONE);
        mTabLayout.removeAllTabs();
        mTabLayout.setOnTabSelectedListener(null);
    }

    /**
     * Turns an x label string holding milliseconds into seconds with one decimal plus the unit.
     * For example, unit "s" and "2500" give 2500 / 1000.0 = 2.5, shown as "2.5 s".
     */
    @SuppressWarnings("WeakerAccess")
    public static class XAxisValue implements XAxisValueFormatter
    {
        private String mUnit;
        private DecimalFormat mFormat;

        public XAxisValue(String unit) {
            mUnit = unit;
            // DecimalFormat follows the default locale, so the decimal separator may be a comma.
            mFormat = new DecimalFormat("0.0");
        }

        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            // A value equal to 0 gets an empty label, so the origin stays blank.
            if (Double.valueOf(original) == 0)// Don't show label at origin
                return "";

            // Long.valueOf needs original to be a whole number of milliseconds.
            long numValue = Long.valueOf(original); // ms as a number
            double seconds = numValue / 1000.0;
            return mFormat.format(seconds) + " " + mUnit;
        }
    }

    /**
     * Builds the printf pattern once. For example, precision 2 gives "%.2f", so 3.14159 shows as
     * "3.14".
     */
    @SuppressWarnings("WeakerAccess")
    public static class YAxisValue implements YAxisValueFormatter
    {
        private final String formatString;

        public YAxisValue(int precision) {
            formatString = "%." + Integer.toString(precision) + "f";
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            return String.format(Locale.US, formatString, value);
        }
    }

    /**
     * Right-axis formatter for SP charts; the context is kept to read the On and Off strings.
     */
    public static class YAxisValueSP implements YAxisValueFormatter
    {
        private Context mContext;

        public YAxisValueSP(Context context)
        {
            mContext = context;
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // The SP data set holds values between 0 and 1,
            // shown in the UI as 'Off' for 0 and 'On' otherwise
            if (value == 0f) {
                return mContext.getString(R.string.logger_chart_off);
            } else {
                return mContext.getString(R.string.logger_chart_on);
            }
        }
    }


    /**
     * Left-axis formatter for SP charts that shows the chart's name resource at a single label.
     */
    @SuppressWarnings("WeakerAccess")
    public static class YAxisValueLabelSP implements YAxisValueFormatter
    {
        private final Context mContext;
        private final int resId;

        public YAxisValueLabelSP(Context context, int stringResource)
        {
            mContext = context;
            resId = stringResource;
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            //only need to add label once, in center of vertical axis
            if (Math.abs(value - 0.5f) < 0.1) {
                // With the three forced labels from initChart on a 0 to 1 axis, labels fall at 0,
                // 0.5 and 1. Only 0.5 lies within 0.1 of the center, so the name appears once.
                return mContext.getString(resId);
            } else {
                return "";
            }
        }
    }
}
