/*
 * Function-menu screen: after the base layout is inflated it hides the readout and write buttons
 * and attaches FunctionsPresenterImpl, which runs the menu.
 */
package com.privaro.pressure.adjustment.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privaro.pressure.adjustment.BaseAdjustmentFragment;

/**
 * Function menu of the adjustment screens: file operations on the set its arguments name
 * ("template", the working set without one). The buttons are hidden.
 */
public class FunctionsFragment extends BaseAdjustmentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // This needs super.onCreateView to have set mReadout and mWrite, so these lines must
        // follow that call.
        mReadout.setVisibility(View.GONE);
        mWrite.setVisibility(View.GONE);
        mPresenter = new FunctionsPresenterImpl(this);
        return v;
    }
}
