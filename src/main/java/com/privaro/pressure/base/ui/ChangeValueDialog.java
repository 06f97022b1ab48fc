/*
 * Dialog fragment that edits one parameter's value as text and returns it to the fragment that
 * opened it, through that fragment's onActivityResult. newInstance stores the key, the current
 * value and the signed flag; onCreateDialog uses them for the title, the starting text and the
 * input flags. onClick compares the typed text with the stored value before it reports anything.
 * Nothing here parses the number, so checking its format is left to the receiver.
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
 * Edits one numeric value, titled with its key. OK reports request code 2 with result 0, "key"
 * and the typed "value", and only when the value differs from the one passed in. Cancel reports
 * nothing.
 */
public class ChangeValueDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Differs from ChangeNameDialog's 0 and AccessCodeDialog's 1, so one target can tell the
	 * results apart.
	 */
	public static final int REQUEST_CODE = 2;

	private EditText mEditable;

	/**
	 * value is later compared as text, so "5" and "5.0" count as different values.
	 */
	public static ChangeValueDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, String key, String value, boolean isSigned) {
		ChangeValueDialog fragment = new ChangeValueDialog();
		Bundle arguments = new Bundle();
		arguments.putString("key", key);
		arguments.putString("value", value);
		arguments.putBoolean("signed", isSigned);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_value, null);
		mEditable = (EditText) view.findViewById(R.id.dialog_value);
		// Every value edited here may have decimals (pressures, times, temperatures), so the decimal
		// point is always offered; a minus sign only where the value is signed.
		mEditable.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| (arguments.getBoolean("signed") ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
		// Starts with the current value, selected on the next line, so typing replaces it.
		mEditable.setText(arguments.getString("value"));
		mEditable.selectAll();

		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);

		// Only OK or Cancel close it, so the keyboard forced open above is always hidden again.
		setCancelable(false);

		return new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setView(view)
				.setTitle(arguments.getString("key"))
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Taken as typed, without trimming or parsing.
			String value = mEditable.getText().toString();
			// An unchanged value sends nothing; the comparison is on text, so a stored "1.5" with
			// "1.50" typed is still reported.
			if (!value.equals(getArguments().getString("value"))) {
				Intent intent = new Intent();
				// Only the key and the value are returned; the signed flag stays in the arguments.
				intent.putExtra("key", getArguments().getString("key"));
				intent.putExtra("value", value);
				getTargetFragment().onActivityResult(REQUEST_CODE, 0, intent);
			}
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mEditable.getApplicationWindowToken(), 0);

		dismiss();
	}
}
