/*
 * Home adjustment screen: it turns on its options menu, shows the functions action whenever the
 * menu is prepared, and leaves the list handling and the function menu to AdjustmentPresenterImpl.
 */
package com.privaro.pressure.adjustment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.BaseAdjustmentFragment;
import com.privaro.pressure.navigation.FunctionMenuCreator;

/**
 * Home screen: the working set, the user sets and the templates. It shows only the menu, so the
 * readout and write buttons are hidden.
 */
public class AdjustmentFragment extends BaseAdjustmentFragment implements FunctionMenuCreator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The activity menu must define action_functions, or findItem returns null.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Made visible on every prepare, so the action appears whenever this screen's menu is
        // prepared.
        menu.findItem(R.id.action_functions).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mReadout.setVisibility(View.GONE);
        mWrite.setVisibility(View.GONE);
        // Created after super.onCreateView, so mPresenter exists only once the view has been
        // built.
        mPresenter = new AdjustmentPresenterImpl(this);
        return v;
    }

    @Override
    public void createFunctionMenu() {
        // Delegates to mPresenter, which is null until onCreateView has run.
        mPresenter.createFunctionMenu();
    }
}
