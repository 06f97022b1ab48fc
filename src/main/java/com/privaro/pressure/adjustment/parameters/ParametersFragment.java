/*
 * Shows the parameters of one set, chosen by the "template" and "customized" arguments, and wires
 * the Write and Save buttons, the value dialogs and back handling to a ParametersPresenterImpl
 * created in onCreateView. Dialog results come back through onActivityResult and go to the
 * presenter's changeValue. The presenter reports changed values through highlightChangedItems,
 * which passes them to the menu adapter. Pressing back offers to save only for a customized set
 * with unsaved changes; in every other case it simply pops the back stack.
 */
package com.privaro.pressure.adjustment.parameters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.BaseAdjustmentFragment;
import com.privaro.pressure.adjustment.interfaces.AdjustmentPresenter;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;
import com.privaro.pressure.adjustment.interfaces.OnBackPressedListener;
import com.privaro.pressure.adjustment.interfaces.ParametersPresenter;
import com.privaro.pressure.adjustment.ui.ChangeChoiceDialog;
import com.privaro.pressure.adjustment.ui.ChangeCodeDialog;
import com.privaro.pressure.navigation.FunctionMenuCreator;

import java.util.HashMap;

public final class ParametersFragment extends BaseAdjustmentFragment implements FunctionMenuCreator,
        OnBackPressedListener {
    @BindView(R.id.button_save)
    protected Button mSave;

    /**
     * Read from the arguments in onCreateView. It decides whether Save is shown and whether back
     * asks to save.
     */
    private boolean mIsCustomized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu callbacks, including onPrepareOptionsMenu below, to reach this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the host menu contains action_functions. findItem returns null otherwise, and
        // setVisible would then throw.
        MenuItem item = menu.findItem(R.id.action_functions);
        item.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() must not be null here. Both ways AdjustmentPresenterImpl opens this
        // screen set arguments. A null template means the working set.
        final String templateFile = getArguments().getString("template", null);
        mIsCustomized = getArguments().getBoolean("customized", false);
        if (templateFile != null) {
            // The readout is hidden whenever a file is shown and stays visible for the working
            // set.
            mReadout.setVisibility(View.GONE);
        }
        if (mIsCustomized) {
            mSave.setVisibility(View.VISIBLE);
        }
        // Write is shown for every set. Save is shown only for customized sets.
        mWrite.setVisibility(View.VISIBLE);
        // The presenter is created after the base view is inflated and bound, so mReadout, mSave
        // and mWrite exist. A new presenter is made on each onCreateView.
        mPresenter = new ParametersPresenterImpl(this, templateFile, mIsCustomized);

        return v;
    }

    @Override
    public void createFunctionMenu() {
        mPresenter.createFunctionMenu();
    }

    @Override
    public void highlightChangedItems(HashMap<String, String> changedValuesMap) {
        mMenuAdapter.setParametersChangedValuesMap(changedValuesMap);
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        super.setButtonsEnabled(enabled);
        // mSave can be null when the base class calls this outside the bound lifetime, so it is
        // checked first.
        if (mSave != null) mSave.setEnabled(enabled);
    }

    @OnClick(R.id.button_write)
    public void writeNfcData() {
        // The hold-device dialog is shown at once, while the upload is only queued for the
        // presenter to run.
        mHoldDeviceDialog.show();
        mPresenter.queueOperation(new Runnable() {
            @Override
            public void run() {
                ((AdjustmentPresenter) mPresenter).uploadData();
            }
        });
    }

    @OnClick(R.id.button_save)
    public void saveCustomSet() {
        ((ParametersPresenter) mPresenter).saveCustomSet();
    }

    @Override
    public void showChangeAccessCodeDialog(String value) {
        // mContext is cast to AppCompatActivity for its support fragment manager, so the host
        // activity must be one.
        ChangeCodeDialog.newInstance(this, value).show(((AppCompatActivity) mContext)
                .getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showChangeItemValueDialog(String title, String valueKey, String[] text) {
        ChangeChoiceDialog.newInstance(this, title, valueKey, text)
                .show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showChangeItemValueDialog(String title, String valueKey, ChoiceItem[] text) {
        ChangeChoiceDialog.newInstance(this, title, valueKey, text)
                .show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialogs return the edited key and value. A missing key, or a missing or empty
        // value, changes nothing.
        switch (requestCode) {
            // value chosen in the choice dialog
            case ChangeChoiceDialog.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String key = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    if (key != null && value != null && !value.isEmpty()) {
                        mPresenter.changeValue(key, value);
                    }
                }
                break;
            // new access code entered in the code dialog
            case ChangeCodeDialog.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String key = data.getStringExtra("key");
                    String value = data.getStringExtra("value");
                    if (key != null && value != null && !value.isEmpty()) {
                        mPresenter.changeValue(key, value);
                    }
                } else {
                    // Any non-OK result from the code dialog, including a cancel, shows the
                    // passwords-not-match message.
                    showMessage(getString(R.string.message_passwords_not_match));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts only when a customized set has unsaved changes. Working sets and templates leave
        // at once.
        if (mIsCustomized && ((ParametersPresenter)mPresenter).isSetChanged()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.parameters_save_dialog_title))
                    .setMessage(mContext.getString(R.string.parameters_save_dialog_text))
                    .setCancelable(true)
                    .setPositiveButton(mContext.getString(R.string.parameters_save_dialog_yes),
                            new DialogInterface.OnClickListener() {
                                // Saves, then leaves the screen.
                                public void onClick(DialogInterface dialog, int id) {
                                    ((ParametersPresenter) mPresenter).saveCustomSet();
                                    dialog.cancel();
                                    getFragmentManager().popBackStack();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.parameters_save_dialog_no),
                            new DialogInterface.OnClickListener() {
                                // Discards the edits through the presenter, then leaves the
                                // screen.
                                public void onClick(DialogInterface dialog, int id) {
                                    ((ParametersPresenter) mPresenter).cancelCustomSetChanges();
                                    dialog.cancel();
                                    getFragmentManager().popBackStack();
                                }
                            })
                    .setNeutralButton(mContext.getString(R.string.parameters_save_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                // Does nothing, so the dialog closes and the user stays on the
                                // screen with the edits kept.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
