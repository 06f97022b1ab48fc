/*
 * Asks for a new access code twice and hands it to the target fragment through onActivityResult
 * with REQUEST_CODE 11. onCreateDialog inflates two text fields, opens the soft keyboard and makes
 * the dialog non-cancelable. The dialog therefore closes through its buttons, where onClick
 * reports the result and hides the keyboard again.
 */
package com.privaro.pressure.adjustment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privaro.pressure.R;
import com.privaro.pressure.base.AbstractBaseView;

public class ChangeCodeDialog extends DialogFragment implements DialogInterface.OnClickListener {
	public static final int REQUEST_CODE = 11;

	private EditText mEditable1;
	private EditText mEditable2;

	public static ChangeCodeDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, String value) {
		ChangeCodeDialog fragment = new ChangeCodeDialog();
		Bundle arguments = new Bundle();
		// The value passed in is stored under "key" and travels back unchanged in the result
		// extras.
		arguments.putString("key", value);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_access_code, null);
		mEditable1 = (EditText) view.findViewById(R.id.dialog_access_code1);
		mEditable2 = (EditText) view.findViewById(R.id.dialog_access_code2);

		// Force the soft keyboard open when the dialog shows
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

		// Back presses and outside touches cannot close the dialog, so the keyboard cleanup in
		// onClick is reached through either button.
		setCancelable(false);

		return new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setView(view)
				.setTitle(R.string.alert_change_access_code_title)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Only OK reports anything. Cancel sends no result to the target; it just hides the
		// keyboard and dismisses.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String s1 = mEditable1.getText().toString();
			String s2 = mEditable2.getText().toString();
			// Both entries must be non-empty and equal. "1234" and "1234" give RESULT_OK with
			// value "1234", while "1234" and "1243", or two empty fields, give RESULT_CANCELED
			// with no intent.
			if (s1 != null && s1.length() > 0 && s1.equals(s2)) {
				Intent intent = new Intent();
				Bundle arguments = getArguments();
				arguments.putString("value", s1);
				intent.putExtras(arguments);
				getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, intent);
			} else {
				getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
			}
		}
		// The keyboard was forced open in onCreateDialog, so it is hidden here for the windows of
		// both fields before dismissing.
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditable1.getApplicationWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(mEditable2.getApplicationWindowToken(), 0);

		dismiss();
	}
}
