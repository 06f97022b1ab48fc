/*
 * Presents the logger's top menu as a fixed group list from resources, with saved log files
 * fetched for the second group. Tapping the first group opens the data screen for live data.
 * Tapping a saved log opens the same screen with that log in its arguments, and a long press asks
 * the view for a change-name dialog. The file list is fetched in bind and again after each
 * successful operation, and it arrives through the DataFetchListener callbacks.
 */
package com.privaro.pressure.logger.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.logger.BaseLoggerPresenter;
import com.privaro.pressure.logger.data.LoggerDataFragment;
import com.privaro.pressure.logger.interfaces.LoggerView;
import com.privaro.pressure.util.FileUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LoggerPresenterImpl extends BaseLoggerPresenter implements BaseInteractor.DataFetchListener {

    LoggerPresenterImpl(LoggerView view) {
        super(view);
    }

    @Override
    public void bind(Context context) {
        String[] menuArray = context.getResources().getStringArray(R.array.logger_menu);
        mView.showGroups(Arrays.asList(menuArray));
        // menuArray[1] names the group the fetched files are meant for, so the array needs at
        // least two entries.
        mInteractor.fetchGroupItems(mView.getContext().getApplicationContext(), Config.LOGS_SUBFOLDER_NAME, menuArray[1],this);
    }

    @Override
    public void groupClick(TwoLevelMenuAdapter ignored, int position) {
        // Only the first group acts on a tap. Its bundle carries a title but no "log" key, unlike
        // a saved-log tap.
        if (position == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", mView.getContext().getString(R.string.logger_actual_data));

            Fragment fragment = new LoggerDataFragment();
            fragment.setArguments(bundle);
            mView.openNextScreen(fragment);
        }
    }

    @Override
    public boolean groupItemClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {
        String currentLog = adapter.getChild(groupPosition, childPosition);

        Fragment fragment = new LoggerDataFragment();
        Bundle bundle = new Bundle();
        // The title is the bare file name, while "log" keeps the full child string as listed.
        bundle.putString("title", FileUtils.removeFilePathAndExtension(currentLog));
        bundle.putString("log", currentLog);
        fragment.setArguments(bundle);
        mView.openNextScreen(fragment);

        return true;
    }

    @Override
    public void groupItemLongClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {
        String currentLog = adapter.getChild(groupPosition, childPosition);
        mView.showChangeGroupNameDialog(currentLog);
    }

    /**
     * Re-reads the log list so that it reflects files changed by the finished operation.
     */
    @Override
    public void onOperationSucceed() {
        String[] menuArray = mView.getContext().getResources().getStringArray(R.array.logger_menu);
        mInteractor.fetchGroupItems(mView.getContext().getApplicationContext(), Config.LOGS_SUBFOLDER_NAME, menuArray[1],this);
    }

    @Override
    public void onDataFetchSucceed(HashMap<String, List<String>> data) {
        // The fetched map goes straight to the view, which fills the group rows from it.
        mView.showGroupItems(data);
    }

    @Override
    public void onDataFetchFailed(String message) {
        // Errors are only shown, and the list keeps whatever it already held.
        mView.showMessage(message);
    }

}
