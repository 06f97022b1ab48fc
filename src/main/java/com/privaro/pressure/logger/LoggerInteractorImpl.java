/*
 * Logger interactor that starts background tasks. One task reads a block from the NFC device and
 * another loads a CSV log file. Results go to the listener that is passed in, not back to the
 * caller.
 */
package com.privaro.pressure.logger;

import android.content.Context;

import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.base.AbstractBaseInteractor;
import com.privaro.pressure.csv.read.CSVDataLoadListener;
import com.privaro.pressure.csv.read.CSVDataLoadTask;
import com.privaro.pressure.logger.interfaces.LoggerInteractor;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.nfc.read.NFCDataLoadTask;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

/*
 * LoggerInteractorImpl
 *
 * Logger Interactor reading data from the device and from log files.
 */
@SuppressWarnings("unused")
public class LoggerInteractorImpl extends AbstractBaseInteractor
        implements LoggerInteractor {

    @Override
    public void saveToFile(Context context, String directory, FilesOperationsListener listener) {
        // TODO: SAVE TO FILE
    }

    @Override
    public void readFromDevice(NfcDeviceHolder deviceHolder, int blockNumber,
                               NFCDataTransferListener listener) {
        // Each call builds and executes a new task, so repeated calls run separate reads. The data
        // arrives later through listener, not as a return value.
        new NFCDataLoadTask(deviceHolder, blockNumber, true, listener)
                            .execute();
    }

    @Override
    public void fetchLogData(Context context, String path, CSVDataLoadListener listener) {
        // Loads the CSV at path on a new task. The context is handed to the task and the parsed
        // data goes to listener.
        new CSVDataLoadTask(context, path, listener)
                            .execute();
    }
}
