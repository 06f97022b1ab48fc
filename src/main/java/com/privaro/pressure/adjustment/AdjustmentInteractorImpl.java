/*
 * Data layer for the adjustment screens: each method starts a background task or file operation
 * and reports through the listener passed in, so no method returns a result. Loads go through
 * CSVDataLoadTask, edits go through CSVDataUploadTask into the diff file, saving merges through
 * CSVDataMergeTask, copies and exports go through CSVDataFilteredCopyTask, and device writes reuse
 * the base class's writeBlockToDevice. Template copying chains a listing and a copy, so one
 * request can call its listener several times.
 */
package com.privaro.pressure.adjustment;

import android.content.Context;

import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.AdjustmentInteractor;
import com.privaro.pressure.base.AbstractBaseInteractor;
import com.privaro.pressure.csv.read.CSVDataFilteredCopyTask;
import com.privaro.pressure.csv.read.CSVDataLoadListener;
import com.privaro.pressure.csv.read.CSVDataLoadTask;
import com.privaro.pressure.csv.write.CSVDataMergeTask;
import com.privaro.pressure.csv.write.CSVDataUploadListener;
import com.privaro.pressure.csv.write.CSVDataUploadTask;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.tasks.FileOperationsListenerAdapter;
import com.privaro.pressure.util.tasks.FileOperationsTasks;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set files are never edited in place: edits go to the set's diff file
 * (FileUtils.getTempDiffFileName), which saveToFile merges into the set. A write to the device
 * sends the set with its pending diff applied and leaves both files as they are.
 */
public class AdjustmentInteractorImpl extends AbstractBaseInteractor implements AdjustmentInteractor {

    @Override
    public void fetchSetData(Context context, String setName, CSVDataLoadListener listener) {
        // The task runs asynchronously; the listener is called once the set is parsed, not before
        // this method returns.
        new CSVDataLoadTask(context, setName, listener).execute();
    }

    /**
     * Both files are read keyed by enum name, as the upload task expects; the diff wins.
     */
    @Override
    public void writeNfcData(String setName, NfcDeviceHolder holder, NFCDataTransferListener listener) {
        // readAndParse returns the map directly, so both reads finish on the calling thread before
        // the write starts.
        HashMap<String, String> data = CSVUtils.readAndParse(holder, setName, false);
        // putAll overwrites duplicate keys, so a parameter edited in the diff replaces the set's
        // value: a set with A=1 and B=2 plus a diff with B=5 sends A=1 and B=5.
        data.putAll(CSVUtils.readAndParse(holder, FileUtils.getTempDiffFileName(setName), false));
        writeBlockToDevice(holder, data, listener);
    }

    /**
     * Lists the templates already in newDirName first, because copyAssetsFilesPack calls no
     * listener when they are up to date; the copy then reports the list after each file it copies.
     * Both lists are reported under the templates group (the third adjustment_menu entry).
     */
    @Override
    public void copyTemplatesFromAssets(final Context context, final String newDirName, final DataFetchListener listener) {
        // Taken by index, so reordering adjustment_menu changes the group that the templates are
        // reported under.
        final String group = context.getResources().getStringArray(R.array.adjustment_menu)[2];
        // The listing runs first, and a listing failure ends the request here without starting a
        // copy.
        fetchGroupItems(context, newDirName, group, new DataFetchListener() {
            @Override
            public void onDataFetchSucceed(HashMap<String, List<String>> items) {
                listener.onDataFetchSucceed(items);
                // Started only after the current list has been reported, so the listener can
                // receive the templates group two or more times for one call.
                FileOperationsTasks.copyAssetsFilesPack(context, newDirName, new FileOperationsListenerAdapter() {
                    @Override
                    public void onFetchFilesListSucceed(List<String> filesList) {
                        // A fresh map each time, holding only the templates group with the list
                        // the copy reported.
                        HashMap<String, List<String>> itemsMap = new HashMap<>();
                        itemsMap.put(group, filesList);
                        listener.onDataFetchSucceed(itemsMap);
                    }

                    @Override
                    public void onOperationError(int errorType) {
                        // The error type is dropped; every copy failure shows the same common file
                        // error message.
                        listener.onDataFetchFailed(context.getString(R.string.file_error_common));
                    }
                });
            }

            @Override
            public void onDataFetchFailed(String message) {
                listener.onDataFetchFailed(message);
            }
        });
    }

    @Override
    public void copyFileSet(Context context, String source, String destFileName, FilesOperationsListener listener) {
        // The copy task without the export flag, used for saving a set as a user set.
        new CSVDataFilteredCopyTask(context, source, destFileName, listener).execute();
    }

    @Override
    public void copyFileSetForExport(Context context, String source, String destFileName, FilesOperationsListener listener) {
        // Same as copyFileSet except for the true flag, which selects the task's export form.
        new CSVDataFilteredCopyTask(context, source, destFileName, true, listener).execute();
    }

    /**
     * parameterKey is a display label. With a null key and value the diff is only re-read and
     * reported.
     */
    @Override
    public void changeDataValue(Context context, String templateFilePath, String parameterKey, String parameterValue,
                                CSVDataUploadListener listener) {
        // The diff name is derived here, so callers pass the set's own path and never the diff's.
        new CSVDataUploadTask(context, FileUtils.getTempDiffFileName(templateFilePath), parameterKey, parameterValue,
                listener).execute();
    }

    /**
     * changedValues is keyed by enum name.
     */
    @Override
    public void changeDataValues(Context context, String templateFilePath, Map<String, String> changedValues,
                                 CSVDataUploadListener listener) {
        // Same diff target as changeDataValue, but all changed values go to a single task instead
        // of one task per value.
        new CSVDataUploadTask(context, FileUtils.getTempDiffFileName(templateFilePath), changedValues, listener).execute();
    }

    @Override
    public void saveToFile(Context context, String fileName, FilesOperationsListener listener) {
        // Receives the set's own name, unlike the edit methods, which derive the diff name
        // themselves.
        new CSVDataMergeTask(context, fileName, listener).execute();
    }
}
