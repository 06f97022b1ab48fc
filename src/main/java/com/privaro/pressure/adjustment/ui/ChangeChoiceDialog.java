/*
 * Shows a single-choice list for one setting and reports a changed selection to the target
 * fragment through onActivityResult with REQUEST_CODE 10. Either newInstance stores the key, the
 * current value and the choices in the arguments. onCreateDialog reads them back, turns any
 * ChoiceItems into display strings and finds the row to check. onClick then maps the tapped row to
 * a value. With plain strings that value is the row position; with ChoiceItems it is the item's
 * own value, kept in choicesArray between the two calls.
 */
package com.privaro.pressure.adjustment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;
import com.privaro.pressure.base.AbstractBaseView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeChoiceDialog extends DialogFragment implements DialogInterface.OnClickListener {
	public static final int REQUEST_CODE = 10;

	/**
	 * Stays null when the dialog was built from plain strings; onClick uses this to choose between
	 * a row position and an item value as the result.
	 */
	private ChoiceItem[] choicesArray = null;

	private String mKey;
	private String mValue;

	public static ChangeChoiceDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, @android.support.annotation.NonNull String key, String value, @android.support.annotation.NonNull String[] values) {
		ChangeChoiceDialog fragment = new ChangeChoiceDialog();
		Bundle arguments = new Bundle();
		arguments.putString("key", key);
		arguments.putString("value", value);
		arguments.putStringArray("choices", values);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	public static ChangeChoiceDialog newInstance(@android.support.annotation.NonNull AbstractBaseView target, @android.support.annotation.NonNull String key, String value, @android.support.annotation.NonNull ChoiceItem[] values) {
		ChangeChoiceDialog fragment = new ChangeChoiceDialog();
		Bundle arguments = new Bundle();
		arguments.putString("key", key);
		arguments.putString("value", value);
		arguments.putSerializable("choiceItems", values);
		fragment.setArguments(arguments);
		fragment.setTargetFragment(target, REQUEST_CODE);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mKey = getArguments().getString("key");
		mValue = getArguments().getString("value");
		String[] choices = getArguments().getStringArray("choices");
		Serializable choiceItemsArray = getArguments().getSerializable("choiceItems");


		if (choiceItemsArray != null) {
			// When ChoiceItems are present, their labels replace any string array in the
			// arguments.
			choicesArray = (ChoiceItem[]) choiceItemsArray;
			List<String> strings = new ArrayList<>();
			for (ChoiceItem chs : choicesArray) {
				strings.add(chs.getStringRepresentation(getContext()));
			}
			choices = strings.toArray(new String[0]);
		}

		// mValue must parse as an int. The item holding it starts checked; without ChoiceItems it
		// is the position itself.
		int checked = choicesArray == null ? Integer.valueOf(mValue) : -1;
		// Example: item values {0, 5, 10} with mValue "5" check row 1. If no value matches,
		// checked stays -1 and no row starts selected.
		for (int i = 0; choicesArray != null && i < choicesArray.length; i++) {
			if (choicesArray[i].getValue() == Integer.valueOf(mValue)) {
				checked = i;
			}
		}
		return new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setTitle(mKey)
				.setSingleChoiceItems(choices, checked, this)
				.setNegativeButton(android.R.string.no, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The negative button arrives here as a negative which, so it sends no result and only
		// dismisses.
		int value = which;
		if (choicesArray != null && which >= 0 && choicesArray.length > value) {
			value = choicesArray[which].getValue();
		}
		if (value >= 0) {
			// Picking the value that is already current sends nothing. Example: tapping row 2 of
			// {0, 5, 10} while mValue is "5" gives 10, which is sent as a result.
			if (value != Integer.valueOf(mValue)) {
				Intent intent = new Intent();
				// The result carries the original arguments, key included, with value overwritten
				// as a string. This also changes the fragment's own arguments bundle.
				Bundle arguments = getArguments();
				arguments.putString("value", Integer.toString(value));
				intent.putExtras(arguments);
				getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, intent);
			}
		}
		dismiss();
	}
}
