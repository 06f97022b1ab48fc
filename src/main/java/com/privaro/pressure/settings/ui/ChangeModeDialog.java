/*
 * Yes or No confirmation for switching the mode. It reports the pressed button to its target
 * fragment's onActivityResult under REQUEST_CODE, and the caller decides what each button means.
 */
package com.privaro.pressure.settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.privaro.pressure.R;

public class ChangeModeDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * This differs from ChangeLanguageDialog's 21, so the shared result handler can tell the two
     * dialogs apart.
     */
    public static final int REQUEST_CODE = 20;
    private static final String MODE_KEY = "MODE_KEY";

    public static ChangeModeDialog newInstance(Fragment parent, String mode) {
        ChangeModeDialog f = new ChangeModeDialog();
        Bundle args = new Bundle();
        args.putString(MODE_KEY, mode);
        f.setArguments(args);
        f.setTargetFragment(parent, REQUEST_CODE);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text passed in by the presenter is read back from the arguments, so it also survives
        // when the dialog is recreated.
        String mode = getArguments().getString(MODE_KEY);
        // The message is the settings_expert_message string, then a space, the passed mode text
        // and a closing '?' character.
        return new AlertDialog.Builder(getContext(),
                R.style.AppTheme_AlertDialog)
                .setTitle(R.string.settings_mode)
                .setMessage(getString(R.string.settings_expert_message) + " " + mode + '?')
                .setPositiveButton(android.R.string.yes, this)
                .setNegativeButton(android.R.string.no, this)
                .create();
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is BUTTON_POSITIVE for Yes and BUTTON_NEGATIVE for No. No Intent is passed
        // back, so data is always null.
        getTargetFragment().onActivityResult(REQUEST_CODE, whichButton, null);
        dismiss();
    }
}
