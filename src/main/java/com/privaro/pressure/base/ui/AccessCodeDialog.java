/*
 * Dialog fragment that collects a numeric access code and returns it to the fragment that opened
 * it, through that fragment's onActivityResult as set by setTargetFragment. newInstance stores the
 * device's code in the arguments; OK copies those arguments into the result and adds the parsed
 * input, so the target can compare the two. The keyboard is forced open when the dialog is built,
 * and onClick hides it and dismisses the dialog.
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

/**
 * Asks for the device's access code before a write. OK reports request code 1 with result 0 and
 * the extras "code" (the device's code) and "inputCode" (the number typed, left out when none is).
 * Cancel reports a result other than 0, which makes the target re-enable its buttons.
 */
public class AccessCodeDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Differs from ChangeNameDialog's 0 and ChangeValueDialog's 2, so one target can tell the
	 * three results apart.
	 */
	public static final int REQUEST_CODE = 1;

	private EditText mEditable;

	public static AccessCodeDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, int deviceCode) {
		AccessCodeDialog fragment = new AccessCodeDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("code", deviceCode);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_value, null);
		mEditable = (EditText) view.findViewById(R.id.dialog_value);
		// A number class without the signed or decimal flags, so only digits can be typed.
		mEditable.setInputType(InputType.TYPE_CLASS_NUMBER);

		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

		// Both buttons must pass through onClick: they hide the keyboard, and Cancel re-enables
		// the target's buttons.
		setCancelable(false);

		return new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setView(view)
				.setTitle(R.string.dialog_access_code_title)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent();
			// Copies "code" from the arguments, so the target receives the device's code together
			// with the input.
			intent.putExtras(getArguments());
			try {
				// An empty field throws NumberFormatException and leaves "inputCode" out; so does
				// a number above Integer.MAX_VALUE, such as 99999999999.
				intent.putExtra("inputCode", Integer.parseInt(mEditable.getText().toString()));
			} catch (NumberFormatException e) {
				// Nothing typed: the target reads 0, which no protected device has as its code.
			}
			getTargetFragment().onActivityResult(REQUEST_CODE, 0, intent);
		} else {
			// Activity.RESULT_OK is -1, so this result is never 0 and the target treats it as a
			// cancel.
			getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditable.getApplicationWindowToken(), 0);

		// onActivityResult above runs synchronously, so the target has handled the result before
		// the dialog is dismissed.
		dismiss();
	}
}
