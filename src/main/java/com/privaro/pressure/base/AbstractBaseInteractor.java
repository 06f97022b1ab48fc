/*
 * Gives presenters one place to start background work: listing files, renaming a file, and reading
 * from or writing to the NFC device. Each method only creates and starts a task from the file or
 * NFC packages. Results reach the caller later through the listener it passed, never through a
 * return value.
 */
package com.privaro.pressure.base;

import android.content.Context;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.nfc.read.NFCDataLoadTask;
import com.privaro.pressure.nfc.write.NFCDataUploadTask;
import com.privaro.pressure.util.tasks.FileOperationsListenerAdapter;
import com.privaro.pressure.util.tasks.FileOperationsTasks;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractBaseInteractor implements BaseInteractor {
	public void fetchGroupItems(Context context, String path, String key, final DataFetchListener listener) {
		// Only the list-success callback is overridden here; every other callback keeps the
		// adapter's behaviour.
		FilesOperationsListener fileListener = new FileOperationsListenerAdapter() {
			@Override
			public void onFetchFilesListSucceed(List<String> files) {
				HashMap<String, List<String>> itemsMap = new HashMap<>();
				// The file list is wrapped in a one-entry map under the caller's key before being
				// handed on.
				itemsMap.put(key, files);
				listener.onDataFetchSucceed(itemsMap);
			}
		};

		FileOperationsTasks.fetchFilesList(context, path, fileListener);
	}

	public void readFromDevice(NfcDeviceHolder nfcDeviceHolder, int blockNumber, NFCDataTransferListener dataListener) {
		NFCDataLoadTask task = new NFCDataLoadTask(nfcDeviceHolder, blockNumber, false, dataListener);
		task.execute();
	}

	public void changeFileName(Context context, String oldName, String newName, FilesOperationsListener listener) {
		FileOperationsTasks.changeFileName(context, oldName, newName, listener);
	}

	public void readSingleValue(NfcDeviceHolder nfcDeviceHolder, MemoryMap.Parameters param, int blockNumber, NFCDataTransferListener dataListener) {
		// Builds the same task as readFromDevice; the only difference is that param is passed to
		// execute.
		NFCDataLoadTask task = new NFCDataLoadTask(nfcDeviceHolder, blockNumber, false, dataListener);
		task.execute(param);
	}

	public void writeBlockToDevice(NfcDeviceHolder nfcDeviceHolder, HashMap<String, String> data, NFCDataTransferListener dataListener) {
		NFCDataUploadTask task = new NFCDataUploadTask(nfcDeviceHolder, dataListener);
		task.execute(data);
	}
}
