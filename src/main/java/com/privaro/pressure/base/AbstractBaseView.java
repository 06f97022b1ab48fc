/*
 * Base fragment for the pressure screens. It inflates the shared layout with the read and write
 * buttons and an expandable action list, and forwards clicks and dialog results to a BasePresenter
 * that subclasses must assign before onActivityCreated. An NFC action runs in a fixed order.
 * First, readNfcData or an accepted access code shows the hold-device dialog and queues a
 * Runnable. Next, handleTagDiscovered hides the dialog and runs it. Finally, the presenter calls
 * back here to hide progress, show a message and play a tone. The class also opens the value, name
 * and access-code dialogs and navigates on the activity's back stack.
 */
package com.privaro.pressure.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.CallSuper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.PressureMonitorActivity;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.base.interfaces.BasePresenter;
import com.privaro.pressure.base.interfaces.BaseView;
import com.privaro.pressure.base.ui.AccessCodeDialog;
import com.privaro.pressure.base.ui.ChangeNameDialog;
import com.privaro.pressure.base.ui.ChangeValueDialog;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractBaseView extends Fragment implements BaseView, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	/**
	 * Every screen opened by openNextScreen is stored under this tag, and returnToHomeScreen pops
	 * by it.
	 */
	public static final String BACK_STACK_TAG = "main";

	@BindView(R.id.error_holder)
	protected View mErrorCoordinator;
	@BindView(R.id.button_readout)
	protected Button mReadout;
	@BindView(R.id.button_write)
	protected Button mWrite;
	@BindView(R.id.expandable_action_set)
	protected ExpandableListView mActionList;
	/**
	 * Created once in onActivityCreated and shown while an NFC operation waits for a tag. Its No
	 * button cancels the queued operation in onClick.
	 */
	protected AlertDialog mHoldDeviceDialog;
	/**
	 * Built on the first showPopUpDialog and then reused, so later calls show the first title and
	 * message.
	 */
	protected AlertDialog mPopUpDialog;
	/**
	 * Replaced on each showProgressDialog call; hideProgressDialog dismisses only the latest one.
	 */
	protected ProgressDialog mProgress;
	protected BasePresenter mPresenter;
	protected TwoLevelMenuAdapter mMenuAdapter;
	/**
	 * Null until onActivityCreated. getContext returns this field, so calls made earlier see null.
	 */
	protected Context mContext;
	protected Vibrator mVibrator;
	protected ToneGenerator mToneGenerator;
	private Unbinder unbinder;

	protected AbstractBaseView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_pressure_monitor, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Created for each view and released in onDestroyView.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		return view;
	}

	@CallSuper
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// mPresenter must already be set by the subclass, or this throws NullPointerException.
		mPresenter.bind(mContext);
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mHoldDeviceDialog = new AlertDialog.Builder(mContext, R.style.AppTheme_AlertDialog)
				.setTitle(R.string.title_hold_close)
				.setMessage(R.string.message_hold_close)
				.setNegativeButton(android.R.string.no, this)
				.setCancelable(false)
				.create();
	}

	@Override
	public void showGroups(List<String> items) {
		initActionList(new TwoLevelMenuAdapter(mContext, items));
	}

	@Override
	public void showGroups(List<String> items, boolean readOnly) {
		initActionList(new TwoLevelMenuAdapter(mContext, items, readOnly));
	}

	@Override
	public void showGroups(List<String> items, boolean readOnly, List<MemoryMap.Parameters> unmodifiableKeys) {
		initActionList(new TwoLevelMenuAdapter(mContext, items, readOnly, unmodifiableKeys));
	}

	private void initActionList(TwoLevelMenuAdapter adapter) {
		mMenuAdapter = adapter;
		// mActionList is null after onDestroyView unbinds the views. In that case the adapter is
		// still kept but the wiring is skipped.
		if (mActionList != null) {
			mActionList.setAdapter(mMenuAdapter);
			mActionList.setOnGroupClickListener(this);
			mActionList.setOnChildClickListener(this);
			mActionList.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void showGroupItems(HashMap<String, List<String>> groupItemsMap) {
		// Requires a showGroups call first to create the adapter.
		mMenuAdapter.addChildrenAndUpdate(groupItemsMap);
	}

	@Override
	public void showGroupItemsValues(HashMap<String, String> groupItemsValuesMap) {
		mMenuAdapter.setParametersValuesMap(groupItemsValuesMap);
	}

	@Override
	public void showPopUpDialog(int titleId, int messageId) {
		if (mPopUpDialog == null) {
			mPopUpDialog = new AlertDialog.Builder(mContext, R.style.AppTheme_AlertDialog)
					.setTitle(titleId)
					.setMessage(messageId)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, this)
					.setCancelable(false)
					.create();
		}
		mPopUpDialog.show();
	}

	@Override
	public void playSuccessTone() {
		if (mToneGenerator != null) {
			mToneGenerator.startTone(ToneGenerator.TONE_SUP_PIP);
		}
		if (mVibrator != null) {
			// The pattern is a start delay followed by alternating on and off durations in
			// milliseconds: no delay, buzz 300, pause 200, buzz 300. A repeat index of -1 means
			// the pattern plays once.
			long[] pattern = {0, 300, 200, 300};
			mVibrator.vibrate(pattern, -1);
		}
	}

	@Override
	public void playErrorTone() {
		if (mToneGenerator != null) {
			// The error tone lasts 3000 ms. The vibration buzzes three times for 500 ms, with 900
			// ms pauses in between.
			mToneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 3000);
		}
		if (mVibrator != null) {
			long[] pattern = {0, 500, 900, 500, 900, 500};
			mVibrator.vibrate(pattern, -1);
		}
	}

	@Override
	public void showHoldDeviceDialog() {
		mHoldDeviceDialog.show();
	}

	@Override
	public void showProgressDialog() {
		mProgress = new ProgressDialog(mContext, R.style.AppTheme_ProgressDialog);
		mProgress.setMessage(getString(R.string.message_operation_progress));
		mProgress.setIndeterminate(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();
	}

	@Override
	public void hideProgressDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void handleTagDiscovered() {
		// While the pop-up dialog is showing, a discovered tag is ignored and the queued operation
		// stays pending.
		if (mPopUpDialog == null || !mPopUpDialog.isShowing()) {
			mHoldDeviceDialog.hide();
			mPresenter.executeOperation();
		}
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		// Both buttons are null after onDestroyView, so a late presenter callback changes nothing
		// here.
		if (mReadout != null && mWrite != null) {
			mReadout.setEnabled(enabled);
			mWrite.setEnabled(enabled);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return mPresenter.groupItemClick(mMenuAdapter, groupPosition, childPosition);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		mPresenter.groupClick(mMenuAdapter, groupPosition);
		// Returning false lets the list expand or collapse the group as usual.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Converts the flat row position to a packed group/child position before the type and
		// group are checked.
		long packed = mActionList.getExpandableListPosition(position);
		// Only the files of group 1, user sets and saved logs, can be renamed; templates are
		// read-only.
		if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
				&& ExpandableListView.getPackedPositionGroup(packed) == 1) {
			mPresenter.groupItemLongClick(mMenuAdapter, 1, ExpandableListView.getPackedPositionChild(packed));
			return true;
		}
		return false;
	}

	@OnClick(R.id.button_readout)
	public void readNfcData() {
		// The download is only queued here; it runs when handleTagDiscovered sees a tag.
		mHoldDeviceDialog.show();
		mPresenter.queueOperation(new Runnable() {
			@Override
			public void run() {
				mPresenter.downloadData();
			}
		});
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding sets the bound views to null, which is why other methods check them for null.
		unbinder.unbind();
		mToneGenerator.release();
		// A transfer that ends after this finds no tone generator and plays no tone.
		mToneGenerator = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Here a result code of 0 is the accepted case. Other request codes are ignored.
		switch (requestCode) {
			case ChangeNameDialog.REQUEST_CODE:
				if (resultCode == 0) {
					String oldName = data.getStringExtra("oldName");
					String newName = data.getStringExtra("newName");
					if (newName != null && !newName.isEmpty()) {
						mPresenter.changeFileName(oldName, newName);
					}
				}
				break;
			case AccessCodeDialog.REQUEST_CODE:
				if (resultCode == 0) {
					mHoldDeviceDialog.show();
					mPresenter.queueOperation(new Runnable() {
						@Override
						public void run() {
							// This runs only once a tag is found, so the progress dialog appears
							// then. Missing extras default to 0.
							showProgressDialog();
							int paramCode = data.getIntExtra("code", 0);
							int inputCode = data.getIntExtra("inputCode", 0);
							mPresenter.uploadData(paramCode, inputCode);
						}
					});
					break;
				}
				// Any other result re-enables the buttons, so the screen is usable again.
				setButtonsEnabled(true);
				break;
			case ChangeValueDialog.REQUEST_CODE:
				if (resultCode == 0) {
					String key = data.getStringExtra("key");
					String value = data.getStringExtra("value");
					mPresenter.changeValue(key, value);
				}
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// One listener serves both the pop-up and the hold-device dialog; equality with
		// mPopUpDialog tells them apart.
		if (dialogInterface.equals(mPopUpDialog)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mPresenter.dialogPositiveButtonClicked();
			}
		} else {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Tapping No on the hold-device dialog drops the pending operation, so a later tag
				// runs nothing.
				mPresenter.queueOperation(null);
				setButtonsEnabled(true);
			}
		}
	}

	public void showChangeGroupNameDialog(String groupName) {
		DialogFragment newFragment = ChangeNameDialog.newInstance(this, groupName);
		newFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "dialog");
	}

	public void showAccessCodeDialog(int deviceCode) {
		// The progress dialog is closed first so it does not stay on screen over the code entry.
		hideProgressDialog();
		DialogFragment newFragment = AccessCodeDialog.newInstance(this, deviceCode);
		newFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "dialog");
	}

	public void showChangeItemValueDialog(String key, String value) {
		// Defaults to a signed, non-float value.
		showChangeItemValueDialog(key, value, true, false);
	}

	public void showChangeItemValueDialog(String key, String value, boolean isSigned, boolean isFloat) {
		DialogFragment newFragment = ChangeValueDialog.newInstance(this, key, value, isSigned);
		newFragment.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "dialog");
	}

	public void openNextScreen(Fragment fragment) {
		FragmentTransaction transaction = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
		// Each screen replaces the content frame and is pushed onto the back stack under the
		// shared tag.
		transaction.replace(R.id.content_frame, fragment, AbstractBaseView.BACK_STACK_TAG);
		transaction.addToBackStack(AbstractBaseView.BACK_STACK_TAG);
		transaction.commit();
	}

	public void returnToPreviousScreen() {
		FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
		fm.popBackStack();
	}

	public void returnToHomeScreen() {
		FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
		// With the inclusive flag, the pop also removes the matching entry itself. This returns
		// past the screens that openNextScreen pushed under this tag.
		fm.popBackStack(AbstractBaseView.BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void showMessage(String message) {
		// Nothing is shown once the views are unbound or detached. The snackbar is anchored to the
		// activity's content view, so the context must be a PressureMonitorActivity.
		if (mErrorCoordinator != null && mErrorCoordinator.getParent() != null) {
			Snackbar.make(((PressureMonitorActivity) mContext).getContentView(), message, Snackbar.LENGTH_LONG).show();
		}
	}
}
