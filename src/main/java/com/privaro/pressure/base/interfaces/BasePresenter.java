/*
 * The view calls bind with a context before any other method; FunctionsPresenterImpl, for example,
 * reads its fragment arguments there and relies on that state in groupClick.
 */
package com.privaro.pressure.base.interfaces;

import android.content.Context;
import android.content.Intent;

import com.privaro.pressure.adapters.TwoLevelMenuAdapter;

/**
 * Presenter side of a screen; the view forwards its list clicks, dialog results and NFC events.
 */
public interface BasePresenter {
    void bind(Context context);

    /**
     * Keeps one operation to run when the next tag is discovered; null drops it.
     */
    void queueOperation(Runnable runnable);

    void executeOperation();

    void downloadData();

    void uploadData(int paramCode, int inputCode);

    boolean changeValue(String key, String value);

    void changeFileName(String oldName, String newName);

    void dialogPositiveButtonClicked();

    void createFunctionMenu();

    /**
     * Same signature as Fragment.onActivityResult; the dialogs report request code 0 for the name,
     * 1 for the access code and 2 for a value.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean groupItemClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition);

    void groupClick(TwoLevelMenuAdapter adapter, int groupPosition);

    void groupItemLongClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition);
}
