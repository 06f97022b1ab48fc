/*
 * View contract for the adjustment screens: dialogs that pick a value from choice items or
 * strings, a dialog for a new access code, and highlighting of changed values.
 */
package com.privaro.pressure.adjustment.interfaces;

import com.privaro.pressure.base.interfaces.BaseView;

import java.util.HashMap;

public interface AdjustmentView extends BaseView {
    void showChangeItemValueDialog(String key, String valueKey, ChoiceItem[] items);

    void showChangeItemValueDialog(String key, String valueKey, String[] items);

    void showChangeAccessCodeDialog(String valueKey);

    void highlightChangedItems(HashMap<String, String> changedValuesMap);
}
