/*
 * Runs the function menu for one set. bind reads the set name and whether it is a user set from
 * the fragment arguments and shows the matching menu, and groupClick starts the chosen file
 * operation. Copy and export pass this presenter as their listener, so their results come back
 * through the callbacks below, each of which leaves the screen. bind must run before groupClick,
 * which uses mSetName.
 */
package com.privaro.pressure.adjustment.function;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.adjustment.BaseAdjustmentPresenter;
import com.privaro.pressure.adjustment.interfaces.AdjustmentInteractor;
import com.privaro.pressure.adjustment.interfaces.AdjustmentView;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.LanguageUtils;
import com.privaro.pressure.util.tasks.FileOperationsListenerAdapter;
import com.privaro.pressure.util.tasks.FileOperationsTasks;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter for the adjustment function menu: save the set as a user set, export it, and remove it
 * with its pending changes (user sets only). The set is the "template" argument, or the working set
 * main.csv without one.
 */
final class FunctionsPresenterImpl extends BaseAdjustmentPresenter {
    /**
     * Set in bind and null until then.
     */
    private String mSetName;

    FunctionsPresenterImpl(AdjustmentView view) {
        super(view);
    }

    @Override
    public void bind(Context context) {
        // The view must be a Fragment that has arguments; getArguments returns null when none were
        // set, and the next line then throws.
        Bundle args = ((Fragment) mView).getArguments();
        // Falls back to the working set when no "template" was passed.
        mSetName = args.getString("template", Config.SAVED_MAIN_CSV_FILE_NAME);
        List<String> menu = Arrays.asList(context.getResources().getStringArray(R.array.function_adjustment));
        // The last entry, remove, is offered for user sets only.
        mView.showGroups(args.getBoolean("customized", false) ? menu : menu.subList(0, menu.size() - 1));
    }

    /**
     * Positions follow function_adjustment: save, export, remove.
     */
    @Override
    public void groupClick(TwoLevelMenuAdapter adapter, int position) {
        // The application context, so the tasks started below get no reference to the activity
        // through it.
        Context context = mView.getContext().getApplicationContext();
        AdjustmentInteractor interactor = (AdjustmentInteractor) mInteractor;
        switch (position) {
            case 0:
                // The copy goes into the sets subfolder, named with
                // LanguageUtils.generateLocalDate plus ".csv".
                interactor.copyFileSet(context, mSetName,
                        Config.SETS_SUBFOLDER_NAME + "/" + LanguageUtils.generateLocalDate() + ".csv", this);
                break;
            case 1:
                // The export name is the set's bare name followed by the export suffix: a set
                // "sets/a.csv" gives "a" plus SAVED_EXPORT_CSV_FILE_NAME.
                interactor.copyFileSetForExport(context, mSetName,
                        FileUtils.removeFilePathAndExtension(mSetName) + Config.SAVED_EXPORT_CSV_FILE_NAME, this);
                break;
            case 2:
                // Its pending changes go with it. The set no longer exists afterwards, so this goes
                // to the home screen, not back.
                FileOperationsTasks.removeFile(context, FileUtils.getTempDiffFileName(mSetName), new FileOperationsListenerAdapter());
                // The diff removal above is not awaited and its result is ignored; only this
                // removal decides the message and the navigation.
                FileOperationsTasks.removeFile(context, mSetName, new FileOperationsListenerAdapter() {
                    @Override
                    public void onOperationSucceed() {
                        mView.showMessage(mView.getContext().getString(R.string.code_succeed));
                        mView.returnToHomeScreen();
                    }

                    @Override
                    public void onOperationError(int errorType) {
                        // Routes to this presenter's override, so a failed removal returns to the
                        // previous screen, while a successful one goes home.
                        FunctionsPresenterImpl.this.onOperationError(errorType);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCopySucceed(String filePath) {
        // A successful copy is handled like any successful operation: the base class gives its
        // feedback, then the screen is left.
        onOperationSucceed();
    }

    @Override
    public void onExportSucceed(File file) {
        // The base handling runs first, then the screen is left, because the menu has nothing more
        // to show after an export.
        super.onExportSucceed(file);
        mView.returnToPreviousScreen();
    }

    @Override
    public void onOperationSucceed() {
        super.onOperationSucceed();
        mView.returnToPreviousScreen();
    }

    @Override
    public void onOperationError(int code) {
        super.onOperationError(code);
        mView.returnToPreviousScreen();
    }
}
