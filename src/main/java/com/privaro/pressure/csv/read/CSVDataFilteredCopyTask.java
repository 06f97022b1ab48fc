/*
 * Reads the source CSV into a key/value map, drops the entries keyed by the parameters in
 * MemoryMap.Parameters.excludeValues, and writes the rest to a temporary file with each line
 * encrypted. On an io thread, execute then either copies that temporary file to the new name,
 * giving a path string, or in export mode copies it for export, giving a File. The temporary file
 * is removed afterwards on both paths. The listener is called on the main thread, and the type of
 * the result decides which callback fires.
 */
package com.privaro.pressure.csv.read;

import android.content.Context;

import com.privaro.pressure.Config;
import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.csv.CSVDataBaseTask;
import com.privaro.pressure.util.AESCrypt;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.FileOperationsError;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.tasks.FilesOperationsListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CSVDataFilteredCopyTask extends CSVDataBaseTask {


    /**
     * Target name passed to FileUtils for both the copy and the export.
     */
    private String mNewFileName;
    private FilesOperationsListener mListener;
    /**
     * Selects export over copy in execute; only the five-argument constructor can set it.
     */
    private boolean mForExport = false;
    public CSVDataFilteredCopyTask(Context context,
                                   String fileName,
                                   String newFileName,
                                   FilesOperationsListener listener) {
        super(context, fileName);
        mNewFileName = newFileName;
        mListener = listener;
    }public CSVDataFilteredCopyTask(Context context,
                                   String fileName,
                                   String newFileName,
                                   boolean export,
                                   FilesOperationsListener listener) {
        super(context, fileName);
        mNewFileName = newFileName;
        mListener = listener;
        mForExport = export;
    }

    @Override
    public void execute() {
        // The Single emits a String path from copy or a File from export, and on failure a
        // Throwable whose message is the error code as digits.
        Single.create(singleSubscriber -> {
            if(mForExport) {
                File file = export();
                // A null File from export is the only failure signal on this path, and it is
                // reported as COMMON_ERROR.
                if(file != null)
                    singleSubscriber.onSuccess(file);
                else
                singleSubscriber.onError(new Throwable(Integer.toString(FileOperationsError.COMMON_ERROR)));
            }
            else {
                String copiedPath = copy(mContext);
                if (copiedPath != null)
                    singleSubscriber.onSuccess(copiedPath);
                else
                    singleSubscriber.onError(new Throwable(Integer.toString(FileOperationsError.COMMON_ERROR)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // A String result can only come from copy, so it goes to onCopySucceed;
                        // any other value is the File from export.
                        if(o instanceof String) {
                            mListener.onCopySucceed((String) o);
                            return;
                        }
                        mListener.onExportSucceed((File) o);
                    }

                    @Override
                    public void onError(Throwable error) {
                        String errorCode = error.getMessage();
                        // A numeric message is passed on as the error code; any other message is
                        // reported as COMMON_ERROR.
                        if (errorCode.matches("\\d+(?:\\.\\d+)?"))
                            mListener.onOperationError(Integer.valueOf(errorCode));
                        else
                            mListener.onOperationError(FileOperationsError.COMMON_ERROR);
                    }
                });
    }

    /**
     * The temp name keeps mFileName up to its first dot and appends
     * Config.SAVED_TMP_COPY_FILE_NAME, so "data.csv" becomes "data" followed by that suffix.
     * mFileName must contain a dot: otherwise indexOf returns -1 and substring throws.
     */
    private String writeFilteredTempFile()
    {
        HashMap<String, String> map = CSVUtils.readAndParse(mContext, mFileName, false);

        // Filtering happens before serialising, so excluded parameters never reach the temporary
        // file or its copy.
        filterMap(map);
        String content = getData(map);
        String tempFileName = mFileName.substring(0, mFileName.indexOf(".")).concat(Config.SAVED_TMP_COPY_FILE_NAME);

        FileUtils.createDirectoryAndSaveFile(mContext, tempFileName , content);
        return tempFileName;
    }
    /**
     * Returns the path from FileUtils.copyFile, where null means failure to execute. The temporary
     * file is removed after the copy call whatever it returned.
     */
    private String copy(Context context)
    {
       String tempFileName = writeFilteredTempFile();

       String copiedPath = FileUtils.copyFile(context, tempFileName , mNewFileName);

       FileUtils.removeFile(mContext, tempFileName);
       return copiedPath;
    }
    /**
     * Same flow as copy, but returns the File from FileUtils.copyFileForExport, with null meaning
     * failure. The temporary file is removed afterwards.
     */
    private File export()
    {
        String tempFileName = writeFilteredTempFile();

        File file = FileUtils.copyFileForExport(mContext, tempFileName  , mNewFileName);

        FileUtils.removeFile(mContext, tempFileName);

        return file;
    }

    /**
     * Each pair is formatted as its own CSV line and encrypted separately, and the results are
     * concatenated in the HashMap's iteration order, which is unspecified.
     */
    private String getData(Map<String, String> map)
    {
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
           builder.append(AESCrypt.encrypt("AES_KEY_PLACEHOLDER", CSVUtils.formatCSVStringFromKeyValuePair(key, value)));
        }
        return builder.toString();
    }

    /**
     * Removes entries in place, matching keys against each excluded parameter's enum name, so
     * stored keys must equal those names exactly.
     */
    private void filterMap(Map<String, String> map)
    {
        for(MemoryMap.Parameters p : MemoryMap.Parameters.excludeValues())
        {
            if(map.containsKey(p.name())) map.remove(p.name());
        }
    }

}
