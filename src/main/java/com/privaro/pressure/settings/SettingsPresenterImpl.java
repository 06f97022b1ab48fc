/*
 * Connects the SettingsView to a SettingsInteractorImpl that it creates itself. bind shows the
 * menu and then fetches both values. Clicks open dialogs, and dialog results change the stored
 * setting and fetch it again. Each fetch result is passed to the view as a title and value pair.
 */
package com.privaro.pressure.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.privaro.pressure.R;
import com.privaro.pressure.settings.interfaces.SettingsInteractor;
import com.privaro.pressure.settings.interfaces.SettingsPresenter;
import com.privaro.pressure.settings.interfaces.SettingsView;
import com.privaro.pressure.settings.ui.ChangeLanguageDialog;
import com.privaro.pressure.settings.ui.ChangeModeDialog;

import java.util.Arrays;

public class SettingsPresenterImpl implements SettingsPresenter,
        SettingsInteractor.DataFetchListener {

    private final SettingsView mView;
    private final SettingsInteractor mInteractor;

    public SettingsPresenterImpl(SettingsView view){
        this.mView = view;
        this.mInteractor = new SettingsInteractorImpl();
    }

    @Override
    public void bind(Context context) {
            // itemClick handles positions 0 and 1 in this array's order.
            final String[] settingsStringArray = context.getResources()
                    .getStringArray(R.array.settings_menu);
            mView.showSettings(Arrays.asList(settingsStringArray));
            mInteractor.fetchLanguage(context, this);
            mInteractor.fetchMode(context, this);
    }

    @Override
    public void itemClick(int position) {
        // The view's getContext is Fragment's own method, so it holds a value only while the
        // fragment is attached.
        Context context = mView.getContext();
        switch (position){
            case 0:
                boolean mode = mInteractor.getMode(context);
                // When the stored flag is true, the settings_basic string is passed, otherwise
                // settings_expert. The mode dialog places it in its question.
                String modeDesc = context.getString(
                        mode ? R.string.settings_basic : R.string.settings_expert);
                mView.showModeChangeDialog(modeDesc);
                break;
            case 1:
                int itemChecked = mInteractor.getLanguageItemNumber(context);
                mView.showLanguageChangeDialog(itemChecked);
                break;
            default:
                break;
        }

    }

    @Override
    public void dialogItemClick(int resultCode, int requestCode) {
        Context context = mView.getContext();
        switch (requestCode){
            case ChangeModeDialog.REQUEST_CODE:
                // Only Yes switches the mode. No arrives as BUTTON_NEGATIVE and is ignored.
                if (resultCode == DialogInterface.BUTTON_POSITIVE){ //Dialog's positive pressed
                    mInteractor.switchMode(mView.getContext());
                    mInteractor.fetchMode(context, this);
                }
                break;
            case ChangeLanguageDialog.REQUEST_CODE:
                // A list item sends its index, which is 0 or more. The No button sends
                // BUTTON_NEGATIVE, which is negative, so it is skipped.
                if (resultCode >= 0){
                    mInteractor.saveLanguage(context, resultCode);
                    mInteractor.fetchLanguage(context, this);
                }
                break;
        }
    }

    @Override
    public void onDataFetchSucceed(String title, String value) {
        // The interactor calls this synchronously during every fetch, so the row updates before
        // the fetch call returns.
        mView.setFetchedData(title,value);
    }

    @Override
    public void onDataFetchFailed() {
    }
}
