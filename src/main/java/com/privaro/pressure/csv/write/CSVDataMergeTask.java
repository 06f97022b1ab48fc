/*
 * Folds pending changes from a temporary diff file into the master CSV file named mFileName. Both
 * files are parsed into maps, diff entries overwrite matching master keys, and the whole map is
 * re-encrypted line by line and saved back over the master. The merge runs on an io thread. The
 * listener gets onOperationSucceed or an error code on the main thread.
 */
package com.privaro.pressure.csv.write;

import android.content.Context;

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

public class CSVDataMergeTask extends CSVDataBaseTask {

    private FilesOperationsListener mListener;

    public CSVDataMergeTask(Context context, String fileName,
                            FilesOperationsListener listener) {
        super(context, fileName);
        mListener = listener;
    }

    @Override
    public void execute() {

        Single.create(new Single.OnSubscribe<Integer>() {
            @Override
            public void call(SingleSubscriber<? super Integer> singleSubscriber) {

               // Success emits 0. Failure is reported to the listener as COMMON_ERROR.
               if(merge()) singleSubscriber.onSuccess(0);
               else singleSubscriber.onError(new Throwable(Integer.toString(FileOperationsError.COMMON_ERROR)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Integer>() {
                    @Override
                    public void onSuccess(Integer value) {
                        mListener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error) {
                        String errorCode = error.getMessage();
                        if (errorCode.matches("\\d+(?:\\.\\d+)?"))
                            mListener.onOperationError(Integer.valueOf(errorCode));
                        else mListener.onOperationError(FileOperationsError.COMMON_ERROR);
                    }
                });
    }

    private boolean merge()
    {
        // The diff file's name is derived from the master name, so each master file has its own
        // diff file.
        String diffFileName = FileUtils.getTempDiffFileName(mFileName);

        HashMap<String, String> masterMap = CSVUtils.readAndParse(mContext, mFileName, false);
        HashMap<String, String> diffMap = CSVUtils.readAndParse(mContext, diffFileName, false);

        // Diff values win on shared keys: master {a=1, b=2} merged with diff {b=3} gives {a=1,
        // b=3}. Keys absent from the diff keep their master values, so a merge never removes a
        // key.
        masterMap.putAll(diffMap);

        // This File points into FileUtils.getExternalFolder and is used only for the existence
        // check and the delete after saving.
        File diffFile = new File(FileUtils.getExternalFolder(mContext), diffFileName);

        StringBuilder builder = new StringBuilder();

        // Every entry is encrypted separately and appended in HashMap order, so the master file is
        // rewritten in full rather than appended to.
        for (Map.Entry<String, String> entry : masterMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(AESCrypt.encrypt("AES_KEY_PLACEHOLDER",
                    CSVUtils.formatCSVStringFromKeyValuePair(key, value)));
        }

        File file = FileUtils.createDirectoryAndSaveFile(mContext, mFileName , builder.toString());

        // The diff file is deleted only once the merged map is saved, so a failed save keeps its
        // pending changes.
        if(file != null && diffFile.exists()) diffFile.delete();

        // Success depends only on the save; the result of diffFile.delete() is not checked, so a
        // diff that stays on disk does not count as failure.
        return file !=null;
    }


}
