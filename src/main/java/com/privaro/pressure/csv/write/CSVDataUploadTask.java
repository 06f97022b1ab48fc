/*
 * Updates entries in the CSV file named mFileName and reports the file's contents afterwards. On
 * an io thread it parses the file, then applies either one key/value pair, stored under a
 * MemoryMap parameter name, or a whole map of values. It then rewrites every entry, encrypted line
 * by line, and parses the file again to hand the result to the listener on the main thread. If
 * neither input is usable, the task only reads the file.
 */
package com.privaro.pressure.csv.write;

import android.content.Context;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.csv.CSVDataBaseTask;
import com.privaro.pressure.util.AESCrypt;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CSVDataUploadTask extends CSVDataBaseTask {

    /**
     * Each constructor sets one kind of input and leaves the other null, which decides the branch
     * execute takes.
     */
    private String mKey, mValue;
    private Map<String, String> mValues;
    private final CSVDataUploadListener mListener;

    public CSVDataUploadTask(Context context,
                             String fileName,
                             String key,
                             String value,
                             CSVDataUploadListener listener) {
        super(context, fileName);
        mKey = key;
        mValue = value;
        mListener = listener;
    }

    public CSVDataUploadTask(Context context,
                             String fileName,
                             Map<String, String> values,
                             CSVDataUploadListener listener) {
        super(context, fileName);
        mValues = values;
        mListener = listener;
    }

    @Override
    public void execute() {

        Single.create(new Single.OnSubscribe<HashMap<String, String>>() {
            @Override
            public void call(SingleSubscriber singleSubscriber) {

                HashMap<String, String> map = CSVUtils.readAndParse(mContext, mFileName, false);

                if (mKey != null && mValue != null) {
                    // mKey is resolved through MemoryMap.getKeyByName, and the entry is stored
                    // under the enum constant's name rather than mKey as given.
                    MemoryMap.Parameters key = MemoryMap.getKeyByName(mContext, mKey);
                    map.put(key.name(), mValue);
                } else if (mValues != null && !mValues.isEmpty()) {
                    // Keys in mValues are stored exactly as given, with no resolution, and replace
                    // any existing entries with the same key.
                    map.putAll(mValues);
                } else {
                    // Reached when mKey or mValue is null and mValues is null or empty. The file
                    // is left untouched and only re-read with the true flag.
                    singleSubscriber.onSuccess(CSVUtils.readAndParse(mContext, mFileName, true));
                    return;
                }

                // rewrite map values to disk
                StringBuilder builder = new StringBuilder();
                for (String key: map.keySet()) {
                    String value = map.get(key);
                    builder.append(AESCrypt.encrypt("AES_KEY_PLACEHOLDER",
                            CSVUtils.formatCSVStringFromKeyValuePair(key, value)));
                }

                // A null from the save means failure. The Throwable has no message, and the
                // listener only receives onCSVDataUploadFailed without detail.
                if (FileUtils.createDirectoryAndSaveFile(mContext, mFileName , builder.toString()) == null) {
                    singleSubscriber.onError(new Throwable());
                    return;
                }

                // The reported map is parsed again from disk with the true flag, not taken from
                // the in-memory map that was just written.
                singleSubscriber.onSuccess(CSVUtils.readAndParse(mContext, mFileName, true));
            }

        }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, String>>() {
                    @Override
                    public void call(HashMap<String, String> map) {
                        mListener.onCSVDataUploadSucceed(map);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mListener.onCSVDataUploadFailed();
                    }
                });
    }
}
