/*
 * bind fills the menu groups from resources, asks the interactor for the /sets items and starts
 * the template copy, with this presenter as the listener for both. Clicking an item opens a
 * ParametersFragment whose arguments describe the chosen file. Clicking the working-set group
 * opens one that has only a title. When the interactor reports a finished operation, the /sets
 * items are fetched again. Every fetch result or failure goes straight to the view.
 */
package com.privaro.pressure.adjustment.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.adjustment.BaseAdjustmentPresenter;
import com.privaro.pressure.adjustment.function.FunctionsFragment;
import com.privaro.pressure.adjustment.interfaces.AdjustmentInteractor;
import com.privaro.pressure.adjustment.interfaces.AdjustmentView;
import com.privaro.pressure.adjustment.parameters.ParametersFragment;
import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.util.FileUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the adjustment menu. Group 0 opens the working set, group 1 lists the custom
 * sets found under /sets, and the third group the templates copied from the assets to /templates.
 * It also receives the interactor's callbacks for data fetches and file operations.
 */
final class AdjustmentPresenterImpl extends BaseAdjustmentPresenter implements BaseInteractor.DataFetchListener {

    AdjustmentPresenterImpl(AdjustmentView baseAdjustmentView) {
        super(baseAdjustmentView);
    }

    @Override
    public void bind(Context context) {
        final String[] menu = context.getResources().getStringArray(R.array.adjustment_menu);
        mView.showGroups(Arrays.asList(menu));
        // menu[1] is the group the /sets files are filed under, and the templates are listed under
        // the third group, so adjustment_menu needs three entries.
        mInteractor.fetchGroupItems(context, Config.SETS_SUBFOLDER_NAME, menu[1], this);
        ((AdjustmentInteractor) mInteractor).copyTemplatesFromAssets(context, Config.TEMPLATES_SUBFOLDER_NAME, this);
    }

    @Override
    public boolean groupItemClick(TwoLevelMenuAdapter menuAdapter, int groupPosition, int childPosition) {
        // The child is the file path shown in the menu. It is stored as "template" and also
        // trimmed into the title.
        final String source = menuAdapter.getChild(groupPosition, childPosition);
        Fragment parametersFragment = new ParametersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", FileUtils.removeFilePathAndExtension(source));
        bundle.putString("template", source);
        // Only custom sets are marked customized. For example, a template in group 2 gets false,
        // so ParametersFragment keeps Save hidden and skips the save prompt on back.
        bundle.putBoolean("customized", groupPosition == 1);
        parametersFragment.setArguments(bundle);
        mView.openNextScreen(parametersFragment);
        return true;
    }

    @Override
    public void groupItemLongClick(TwoLevelMenuAdapter menuAdapter, int groupPosition, int childPosition) {
        String filePath = menuAdapter.getChild(groupPosition, childPosition);
        // The full file path goes to the rename dialog, so the view knows which file to rename.
        mView.showChangeGroupNameDialog(filePath);
    }

    @Override
    public void groupClick(TwoLevelMenuAdapter menuAdapter, int groupPosition) {
        // Only the working-set group reacts to a plain group click. Because no "template" or
        // "customized" argument is set, the fragment keeps its readout visible and treats the set
        // as not customized.
        if (groupPosition == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", mView.getContext().getString(R.string.adjustment_set_work));
            Fragment parametersFragment = new ParametersFragment();
            parametersFragment.setArguments(bundle);
            mView.openNextScreen(parametersFragment);
        }
    }

    @Override
    public void onOperationSucceed() {
        final String[] menu = mView.getContext().getResources().getStringArray(R.array.adjustment_menu);
        // Re-reads the menu so the refreshed items are filed under the same group name, menu[1],
        // that bind used.
        mInteractor.fetchGroupItems(mView.getContext().getApplicationContext(), Config.SETS_SUBFOLDER_NAME, menu[1], this);
    }

    @Override
    public void onDataFetchSucceed(HashMap<String, List<String>> items) {
        mView.showGroupItems(items);
    }

    @Override
    public void onDataFetchFailed(String message) {
        mView.showMessage(message);
    }

    @Override
    public void createFunctionMenu() {
        // Assumes the view is a Fragment. Any other AdjustmentView implementation would throw a
        // ClassCastException here.
        final Fragment fragment = (Fragment) mView;
        Bundle args;
        if (fragment.getArguments() != null) {
            // A clone is edited so that putting "title" and "adjustment" leaves the current
            // fragment's own arguments unchanged.
            args = (Bundle) fragment.getArguments().clone();
        } else {
            args = new Bundle();
        }
        final String title = mView.getContext().getString(R.string.function_menu);
        final Fragment nextFragment = new FunctionsFragment();
        args.putString("title", title);
        args.putBoolean("adjustment", true);
        nextFragment.setArguments(args);
        mView.openNextScreen(nextFragment);
    }
}
