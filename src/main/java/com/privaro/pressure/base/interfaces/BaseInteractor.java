/*
 * Contract for the work behind the presenters. Every method reports through a listener or
 * DataFetchListener instead of returning a value, so callers act on the result in the callbacks.
 * AdjustmentInteractorImpl implements the adjustment side of it on top of a base class.
 */
package com.privaro.pressure.base.interfaces;

import android.content.Context;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.util.HashMap;
import java.util.List;

/**
 * Work shared by the screens: file lists, renames, saving, and reads and writes on the tag.
 */
public interface BaseInteractor {

    /**
     * Receives group names mapped to their items, or a message on failure.
     */
    interface DataFetchListener {
        void onDataFetchSucceed(HashMap<String, List<String>> items);

        void onDataFetchFailed(String message);
    }

    /**
     * key names the group that the items listed from path are reported under, as
     * copyTemplatesFromAssets does with the templates group.
     */
    void fetchGroupItems(Context context, String path, String key, DataFetchListener listener);

    void readFromDevice(NfcDeviceHolder nfcDeviceHolder, int blockNumber, NFCDataTransferListener dataListener);

    void readSingleValue(NfcDeviceHolder nfcDeviceHolder, MemoryMap.Parameters param, int blockNumber, NFCDataTransferListener dataListener);

    /**
     * data maps enum names to values, the form writeNfcData builds by reading the set and its diff
     * without display names.
     */
    void writeBlockToDevice(NfcDeviceHolder nfcDeviceHolder, HashMap<String, String> data, NFCDataTransferListener dataListener);

    void changeFileName(Context context, String oldName, String newName, FilesOperationsListener listener);

    void saveToFile(Context context, String fileName, FilesOperationsListener listener);
}
