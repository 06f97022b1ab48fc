/*
 * Base presenter that turns view actions into interactor calls and turns NFC and file results back
 * into view updates. It listens to both kinds of task itself, so downloadData and changeFileName
 * pass this as the listener. Outcomes come back through onTransferSucceed, onTransferFailed,
 * onOperationError and the other callbacks. NFC work is deferred: the view queues a Runnable with
 * queueOperation and runs it with executeOperation once a tag is present. Subclasses must assign
 * mInteractor, because the constructor only stores the view.
 */
package com.privaro.pressure.base;

import android.content.Intent;
import android.support.annotation.CallSuper;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.base.interfaces.BasePresenter;
import com.privaro.pressure.base.interfaces.BaseView;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.nfc.NFCError;
import com.privaro.pressure.util.FileOperationsError;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.io.File;
import java.util.List;

public abstract class AbstractBasePresenter implements BasePresenter, NFCDataTransferListener, FilesOperationsListener {
	/**
	 * Holds at most one pending operation. Queueing replaces the previous one, and queueing null
	 * cancels it.
	 */
	volatile protected Runnable mOperation;
	protected BaseView mView;
	protected BaseInteractor mInteractor;

	protected AbstractBasePresenter(BaseView view) {
		mView = view;
	}

	public boolean changeValue(String key, String value) {
		return false;
	}

	/**
	 * Keeps the directory of oldName and adds the .csv extension. For example, "/logs/a.csv" and
	 * "b" give "/logs/b.csv"; with no slash in oldName the new path is just "b.csv".
	 */
	public void changeFileName(String oldName, String newName) {
		String path = oldName.substring(0, oldName.lastIndexOf("/") + 1);
		mInteractor.changeFileName(mView.getContext().getApplicationContext(), oldName, path.concat(newName).concat(".csv"), this);
	}

	@Override
	public synchronized void queueOperation(Runnable runnable) {
		mOperation = runnable;
	}

	@Override
	public synchronized void executeOperation() {
		// Clearing after run means each queued operation executes once, even if several tags are
		// discovered.
		if (mOperation != null) {
			mOperation.run();
			mOperation = null;
		}
	}

	@Override
	public void onOperationSucceed() {
		mView.showMessage(mView.getContext().getString(R.string.code_succeed));
	}

	@Override
	public void onReadSingleBlockCompleted(MemoryMap.Parameters param, Integer value) {
	}

	@CallSuper
	@Override
	public void onTransferSucceed() {
		// Undoes what downloadData set up: the progress dialog goes away and the buttons are
		// enabled again.
		mView.hideProgressDialog();
		mView.showMessage(mView.getContext().getString(R.string.code_succeed));
		mView.setButtonsEnabled(true);
		mView.playSuccessTone();
	}

	@CallSuper
	@Override
	public void onTransferFailed(int errorCode) {
		String errorMessage = "";
		// Other codes leave the message empty, but the view is still reset and the error tone
		// plays.
		switch (errorCode) {
			case NFCError.ERROR_NOT_FOUND:
				errorMessage = mView.getContext().getString(R.string.code_not_found);
				break;
			case NFCError.ERROR_LOST_CONNECTION:
				errorMessage = mView.getContext().getString(R.string.code_connection_lost);
				break;
			case NFCError.ERROR_IO_OPERATION:
				errorMessage = mView.getContext().getString(R.string.code_io_operation);
				break;
			case NFCError.ERROR_NO_DATA:
				errorMessage = mView.getContext().getString(R.string.code_no_data);
				break;
		}
		mView.hideProgressDialog();
		mView.showMessage(errorMessage);
		mView.setButtonsEnabled(true);
		mView.playErrorTone();
	}

	@CallSuper
	@Override
	public void onOperationError(int errorCode) {
		// Unlike onTransferFailed, this only shows a message and leaves buttons and dialogs as
		// they are.
		String errorMessage = "";
		// Any other code shows an empty message.
		switch (errorCode) {
			case FileOperationsError.COMMON_ERROR:
				errorMessage = mView.getContext().getString(R.string.file_error_common);
				break;
			case FileOperationsError.FILE_ALREADY_EXISTS:
				errorMessage = mView.getContext().getString(R.string.file_error_already_exists);
				break;
			case FileOperationsError.FILE_NOT_FOUND:
				errorMessage = mView.getContext().getString(R.string.file_error_not_found);
				break;
			case FileOperationsError.FILE_NOT_COMPATIBLE:
				errorMessage = mView.getContext().getString(R.string.file_error_not_compatible);
				break;
		}
		mView.showMessage(errorMessage);
	}

	@Override
	public void onFetchFilesListSucceed(List<String> files) {
	}

	@Override
	public void onExportSucceed(File file) {
		mView.showMessage(mView.getContext().getString(R.string.code_succeed));
	}

	@Override
	public void onCopySucceed(String filePath) {

	}

	public void downloadData() {
		mView.setButtonsEnabled(false);
		mView.showProgressDialog();
		// The application object must implement NfcDeviceHolder, or this cast throws
		// ClassCastException.
		NfcDeviceHolder nfcDeviceHolder =  (NfcDeviceHolder)mView.getContext().getApplicationContext();
		// Reads block 0 with this presenter as listener, so the outcome arrives in
		// onTransferSucceed or onTransferFailed.
		mInteractor.readFromDevice(nfcDeviceHolder, 0, this);

	}

	public void uploadData(int paramCode, int inputCode) {

	}

	public void dialogPositiveButtonClicked() {

	}

	public void createFunctionMenu() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public boolean groupItemClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {
		return false;
	}

	public void groupClick(TwoLevelMenuAdapter adapter, int groupPosition) {

	}

	public void groupItemLongClick(TwoLevelMenuAdapter adapter, int groupPosition, int childPosition) {

	}
}
