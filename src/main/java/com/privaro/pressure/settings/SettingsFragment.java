/*
 * Shows the settings screen. It creates its presenter when the view is created, binds it once the
 * activity exists, and then renders what the presenter pushes back: a menu list and a status text
 * for each row. Row clicks go to the presenter, which asks this fragment to open a mode or
 * language dialog. Each dialog reports the choice to onActivityResult here, which hands it back to
 * the presenter. The host activity is cast to AppCompatActivity for the action bar and the
 * fragment manager, so it must be one.
 */
package com.privaro.pressure.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.privaro.pressure.BuildConfig;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.SettingsListAdapter;
import com.privaro.pressure.base.AbstractBaseView;
import com.privaro.pressure.settings.interfaces.SettingsPresenter;
import com.privaro.pressure.settings.interfaces.SettingsView;
import com.privaro.pressure.settings.ui.ChangeLanguageDialog;
import com.privaro.pressure.settings.ui.ChangeModeDialog;

import java.util.List;

public class SettingsFragment extends Fragment implements SettingsView,
        AdapterView.OnItemClickListener {

    @BindView(R.id.list_view_settings)
    ListView mSettingsList;
    @BindView(R.id.app_version_label)
    TextView mAppVersionLabel;

    private Unbinder unbinder;
    private Context mContext;
    private SettingsListAdapter mListAdapter;
    private SettingsPresenter mSettingsPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_pressure_settings,
                container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The presenter is created here but is used only after bind runs in onActivityCreated.
        mSettingsPresenter = new SettingsPresenterImpl(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext must be set before bind, because bind calls showSettings, which builds the
        // adapter with it.
        mContext = getActivity();
        // bind shows the list first and then fetches language and mode, so the adapter exists
        // before setFetchedData uses it.
        mSettingsPresenter.bind(mContext);
        //Set titles
        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_settings);
        }
        mAppVersionLabel.setVisibility(View.VISIBLE);
        // The version name is filled into the app_version format string.
        final String version = String.format(mContext.getString(R.string.app_version), BuildConfig.VERSION_NAME);
        mAppVersionLabel.setText(version);
    }

    @Override
    public void showSettings(List<String> settingsMenuList) {
        // setFetchedData writes to this adapter, so this method must run before any fetched value
        // arrives.
        mListAdapter = new SettingsListAdapter(mContext, settingsMenuList);
        mSettingsList.setAdapter(mListAdapter);
        mSettingsList.setOnItemClickListener(this);
    }

    @Override
    public void showModeChangeDialog(String modeInfo) {
        DialogFragment newFragment = ChangeModeDialog.newInstance(this, modeInfo);
        // Both dialogs are shown under the tag "dialog" on the activity's fragment manager, not on
        // this fragment's child manager. Their results still come back here because this fragment
        // is set as their target.
        newFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                "dialog");
    }

    @Override
    public void showLanguageChangeDialog(int itemChecked) {
        DialogFragment newFragment = ChangeLanguageDialog.newInstance(this, itemChecked);
        newFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                "dialog");
    }

    @Override
    public void setFetchedData(String item, String itemStatus) {
        // The row title, such as the settings_mode string, and its status text are passed to the
        // adapter as they are.
        mListAdapter.setSecondaryItems(item, itemStatus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw list position is passed on. The presenter turns 0 into the mode dialog and 1
        // into the language dialog.
        mSettingsPresenter.itemClick(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialogs call this method directly, with their REQUEST_CODE and the clicked button or
        // item as resultCode. Both codes go to the same presenter method, which tells them apart
        // by requestCode.
        switch (requestCode){
            case ChangeModeDialog.REQUEST_CODE:
            case ChangeLanguageDialog.REQUEST_CODE:
                mSettingsPresenter.dialogItemClick(resultCode, requestCode);
                break;
        }
    }

    @Override
    public void openNextScreen(Fragment nextFrag) {
        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The new fragment replaces whatever is in content_frame, and the transaction is added to
        // the back stack so Back returns to this screen.
        fragmentTransaction.replace(R.id.content_frame, nextFrag, AbstractBaseView.BACK_STACK_TAG);
        fragmentTransaction.addToBackStack(AbstractBaseView.BACK_STACK_TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound view fields, so the list and the label must not be touched after
        // this.
        unbinder.unbind();
    }
}
