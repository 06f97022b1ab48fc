/*
 * Common base for the adjustment screens; each subclass creates its own presenter. Once the
 * activity exists, it titles the action bar from the fragment arguments. The AdjustmentView dialog
 * and highlight callbacks are empty here, so screens that never use them need not implement them.
 */
package com.privaro.pressure.adjustment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.AdjustmentView;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;
import com.privaro.pressure.base.AbstractBaseView;

import java.util.HashMap;

/**
 * Base UI class for the adjustment screens. The value dialogs and highlighting of AdjustmentView
 * are used only by the parameters screen, which overrides them; here they do nothing.
 */
public abstract class BaseAdjustmentFragment extends AbstractBaseView implements AdjustmentView {

    /**
     * Protected, so the class is only instantiated through its subclasses.
     */
    protected BaseAdjustmentFragment() {
    }

    /**
     * Sets the action bar title from the "title" argument, or the drawer's adjustment title without
     * one. The host activity must be an AppCompatActivity with a support action bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getString(R.string.action_parameters);
        Bundle args = getArguments();
        if (args != null) {
            // A missing "title" key, or a null value under it, keeps the default title.
            title = args.getString("title", title);
        }

        // The cast throws ClassCastException when mContext is not an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setTitle(title);
    }

    @Override
    public void showChangeItemValueDialog(String key, String valueKey, ChoiceItem[] items) {
    }

    @Override
    public void showChangeItemValueDialog(String key, String valueKey, String[] items) {
    }

    @Override
    public void showChangeAccessCodeDialog(String valueKey) {
    }

    @Override
    public void highlightChangedItems(HashMap<String, String> changedValuesMap) {
    }
}
