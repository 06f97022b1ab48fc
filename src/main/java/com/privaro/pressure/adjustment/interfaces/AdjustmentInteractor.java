/*
 * Declares the file and device operations the adjustment screens request: loading a named set,
 * writing a set to an NFC device, copying templates and file sets, and changing one or several
 * values in a template file. Each call reports its outcome through the listener it is given, not
 * through a return value.
 */
package com.privaro.pressure.adjustment.interfaces;

import android.content.Context;

import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.csv.read.CSVDataLoadListener;
import com.privaro.pressure.csv.write.CSVDataUploadListener;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.util.Map;

public interface AdjustmentInteractor extends BaseInteractor {
    void fetchSetData(Context context, String setName, CSVDataLoadListener listener);

    void writeNfcData(String setName, NfcDeviceHolder holder, NFCDataTransferListener listener);

    void copyTemplatesFromAssets(Context context, String newDirName, BaseInteractor.DataFetchListener listener);

    void copyFileSet(Context context, String source, String destFileName, FilesOperationsListener listener);

    void copyFileSetForExport(Context context, String source, String destFileName, FilesOperationsListener listener);

    void changeDataValue(Context context, String templateFilePath, String parameterKey, String parameterValue,
                         CSVDataUploadListener listener);

    /**
     * Takes a map from parameter key to new value, so several values are changed in one call.
     */
    void changeDataValues(Context context, String templateFilePath, Map<String, String> changedValues,
                          CSVDataUploadListener listener);
}
