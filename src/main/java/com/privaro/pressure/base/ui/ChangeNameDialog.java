/*
 * Dialog fragment that edits a file's bare name and returns it to the fragment that opened it,
 * through that fragment's onActivityResult. newInstance keeps the full old name in the arguments,
 * and the field shows that name without its folder and extension. OK sends the arguments plus the
 * trimmed new name, leaving the folder and extension to the receiver. The keyboard is forced open
 * when the dialog is built and hidden again in onClick.
 */
package com.privaro.pressure.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privaro.pressure.R;
import com.privaro.pressure.base.AbstractBaseView;
import com.privaro.pressure.util.FileUtils;

/**
 * Renames a saved file. The field shows the name without folder and extension; OK reports request
 * code 0 with result 0, "oldName" (the full name given) and "newName" (the bare name typed).
 * Cancel reports nothing.
 */
public class ChangeNameDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Differs from AccessCodeDialog's 1 and ChangeValueDialog's 2, so one target can tell the
	 * results apart.
	 */
	public static final int REQUEST_CODE = 0;

	private EditText mEditable;

	public static ChangeNameDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, String fileName) {
		ChangeNameDialog fragment = new ChangeNameDialog();
		Bundle arguments = new Bundle();
		arguments.putString("oldName", fileName);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_value, null);
		mEditable = (EditText) view.findViewById(R.id.dialog_value);
		mEditable.setInputType(InputType.TYPE_CLASS_TEXT);
		// For example, an old name "sets/a.csv" shows as "a".
		mEditable.setText(FileUtils.removeFilePathAndExtension(getArguments().getString("oldName")));
		// Selected, so typing replaces the whole name.
		mEditable.selectAll();

		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

		// Only OK or Cancel close it, so the keyboard forced open above is always hidden again.
		setCancelable(false);

		return new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setView(view)
				.setTitle(R.string.dialog_change_name_title)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent();
			// Carries "oldName" into the result, so the target knows which file to rename.
			intent.putExtras(getArguments());
			// Trimmed, so " b " becomes "b"; an empty name or an unchanged name is still reported.
			intent.putExtra("newName", mEditable.getText().toString().trim());
			// Called before dismiss, so the target handles the rename while the dialog is still
			// attached.
			getTargetFragment().onActivityResult(REQUEST_CODE, 0, intent);
		}
		// Runs for Cancel too, which sends no result.
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditable.getApplicationWindowToken(), 0);

		dismiss();
	}
}
