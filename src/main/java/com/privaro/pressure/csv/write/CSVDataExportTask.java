/*
 * Exports the log file named mFileName from the app's external folder. It checks that the file
 * exists, has CSVUtils prepare the export content and serial number, and saves that content under
 * Config.EXPORT_SUBFOLDER_NAME. The work runs on an io thread. The listener is called on the main
 * thread with the saved File, or with a Throwable whose message is a localized error string. If no
 * destination was given, the name is built from the serial number and the local date.
 */
package com.privaro.pressure.csv.write;

import android.content.Context;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.csv.CSVDataBaseTask;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.LanguageUtils;

import java.io.File;
import java.io.IOException;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CSVDataExportTask extends CSVDataBaseTask {

    private CSVDataExportListener mListener;
    /**
     * Null until execute derives a name. Once set, it is kept, so later execute calls reuse the
     * same name.
     */
    private String destFileName;

    public CSVDataExportTask(Context context,
                             String fileName,
                             CSVDataExportListener listener) {
        super(context, fileName);
        mListener = listener;
        destFileName = null;
    }

    public CSVDataExportTask(Context context,
                             String fileName,
                             String dest,
                             CSVDataExportListener listener) {
        super(context, fileName);
        mListener = listener;
        destFileName = dest;
    }

    @Override
    public void execute() {

        Single.<File>create(singleSubscriber -> {

                    final File file = new File(FileUtils.getExternalFolder(mContext), mFileName);
                    if (!file.exists()) {
                        // Each of the three failure points reports a different localized string
                        // resource as the Throwable's message.
                        singleSubscriber.onError(new Throwable(mContext.getString(R.string.export_data_not_exists)));
                        return;
                    }

                    CSVUtils.ExportData exportData = null;
                    try {
                        exportData = CSVUtils.prepareLogDataForExport(mContext, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        singleSubscriber.onError(new Throwable(mContext.getString(R.string.export_data_prepare_error)));
                        return;
                    }
                    // Example: serial "A1" gives "A1 " plus the date plus ".csv". A null serial
                    // drops the prefix along with its space.
                    if(destFileName == null){
                        destFileName = exportData.getSerialNumber() != null ? exportData.getSerialNumber() + " " : "";
                        destFileName += LanguageUtils.generateLocalDate();
                        destFileName += ".csv";
                    }
                    // A null return from the save is treated as failure; the application context
                    // is passed here rather than mContext.
                    final File exportFile = FileUtils.createDirectoryAndSaveFile(mContext.getApplicationContext(), Config.EXPORT_SUBFOLDER_NAME, destFileName, exportData.getFileContent());

                    if (exportFile != null)
                        singleSubscriber.onSuccess(exportFile);
                    else
                        singleSubscriber.onError(new Throwable(mContext.getString(R.string.export_create_file_error)));
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<File>() {
                    @Override
                    public void onSuccess(File exportFile) {
                        mListener.onExportSucceed(exportFile);
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        mListener.onExportFailed(error);
                    }
                });
    }
}
