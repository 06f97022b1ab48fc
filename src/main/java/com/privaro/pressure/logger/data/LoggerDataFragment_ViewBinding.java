/*
 * Binds six views of the fragment's layout into its fields after the base binding runs, and clears
 * them again on unbind. The ButterKnife findRequired calls throw if an id is missing or a view has
 * the wrong type, so the layout must contain all six views.
 */
package com.privaro.pressure.logger.data;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.privaro.pressure.R;
import com.privaro.pressure.base.AbstractBaseView_ViewBinding;

/*
 * LoggerDataFragment_ViewBinding
 *
 * ButterKnife generated class to handle initial ID bind.
 */
public class LoggerDataFragment_ViewBinding
        extends AbstractBaseView_ViewBinding {

    private LoggerDataFragment target;

    public LoggerDataFragment_ViewBinding(LoggerDataFragment target, View source) {
        super(target, source);
        // The target is kept so that unbind clears the fields of the same fragment.
        this.target = target;
        target.mChartContainer = Utils.findRequiredView(source, R.id.chart_container, "field 'mChartContainer'");
        target.mDataChart = Utils.findRequiredViewAsType(source, R.id.data_chart, "field 'mDataChart'", LineChart.class);
        target.mSP1Chart = Utils.findRequiredViewAsType(source, R.id.sp1_chart, "field 'mSP1Chart'", LineChart.class);
        target.mSP2Chart = Utils.findRequiredViewAsType(source, R.id.sp2_chart, "field 'mSP2Chart'", LineChart.class);
        target.mChartYUnits = Utils.findRequiredViewAsType(source, R.id.chart_y_units, "field 'mChartYUnits'", TextView.class);
        target.serialNumberView = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'serialNumberView'", TextView.class);
    }

    @Override
    public void unbind() {
        LoggerDataFragment target = this.target;
        // A second unbind throws, since the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's chart methods check these fields for null, so calls after unbind do
        // nothing.
        target.mChartContainer = null;
        target.mDataChart = null;
        target.mSP1Chart = null;
        target.mSP2Chart = null;
        target.mChartYUnits = null;
        target.serialNumberView = null;

        // Base bindings are cleared last, after this class's own fields.
        super.unbind();
    }
}
