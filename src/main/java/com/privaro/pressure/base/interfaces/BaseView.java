/*
 * Operations that presenters call on their screen: list content, dialogs, progress and tone
 * feedback, and navigation. FunctionsPresenterImpl casts its view to Fragment to read arguments,
 * so the view it is given must be a Fragment.
 */
package com.privaro.pressure.base.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privaro.pressure.MemoryMap;

import java.util.HashMap;
import java.util.List;

/**
 * Screen side of the presenters: list groups and values, dialogs, feedback and navigation.
 */
public interface BaseView {
    Context getContext();

    void showGroups(List<String> items);

    void showGroups(List<String> items, boolean readOnly);

    void showGroups(List<String> items, boolean readOnly, List<MemoryMap.Parameters> unmodifiableKeys);

    void showGroupItems(HashMap<String, List<String>> groupItemsMap);

    void showGroupItemsValues(HashMap<String, String> groupItemsValuesMap);

    void showPopUpDialog(int titleId, int messageId);

    void showHoldDeviceDialog();

    void showProgressDialog();

    void hideProgressDialog();

    void handleTagDiscovered();

    void setButtonsEnabled(boolean enabled);

    void playSuccessTone();

    void playErrorTone();

    void showMessage(String message);

    void showChangeGroupNameDialog(String groupName);

    /**
     * deviceCode matches the int that AccessCodeDialog.newInstance takes and hands back as "code".
     */
    void showAccessCodeDialog(int deviceCode);

    void showChangeItemValueDialog(String key, String value);

    void showChangeItemValueDialog(String key, String value, boolean isSigned, boolean isFloat);

    void openNextScreen(Fragment fragment);

    void returnToPreviousScreen();

    void returnToHomeScreen();
}
