/*
 * Single-choice language picker. It returns its result by calling the target fragment's
 * onActivityResult directly with REQUEST_CODE, passing the clicked index or button as the result
 * code.
 */
package com.privaro.pressure.settings.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.privaro.pressure.R;

public class ChangeLanguageDialog extends DialogFragment implements
        DialogInterface.OnClickListener{

    public static final int REQUEST_CODE = 21;

    public static ChangeLanguageDialog newInstance(Fragment parent, int languageId) {
        ChangeLanguageDialog f = new ChangeLanguageDialog();
        Bundle args = new Bundle();
        // The checked index is kept in the arguments, so it survives when the dialog is recreated.
        args.putInt("selected", languageId);
        f.setArguments(args);
        f.setTargetFragment(parent, REQUEST_CODE);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This index preselects the matching entry in supported_languages, the same array the
        // interactor indexes.
        int itemChecked = getArguments().getInt("selected");
        return new AlertDialog.Builder(getContext(),
                R.style.AppTheme_AlertDialog)
                .setTitle(R.string.settings_lang)
                .setSingleChoiceItems(R.array.supported_languages, itemChecked, this)
                .setNegativeButton(android.R.string.no, this)
                .create();
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Tapping a language reports its index at once, with no confirm step, while No reports
        // BUTTON_NEGATIVE. The dialog closes in either case.
        getTargetFragment().onActivityResult(REQUEST_CODE, whichButton, null);
        dismiss();
    }
}
