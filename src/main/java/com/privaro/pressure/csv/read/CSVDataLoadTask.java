/*
 * Background load behind AdjustmentInteractorImpl.fetchSetData. execute builds a Single around
 * CSVUtils.readAndParse and subscribes at once, so every call reads the file again. Exactly one of
 * the listener's two methods runs for each call.
 */
package com.privaro.pressure.csv.read;

import android.content.Context;

import com.privaro.pressure.csv.CSVDataBaseTask;
import com.privaro.pressure.util.CSVUtils;

import java.util.HashMap;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reads a CSV file keyed by the parameters' display names on the io scheduler and reports the map
 * on the main thread.
 */
public class CSVDataLoadTask extends CSVDataBaseTask {

    private final CSVDataLoadListener mListener;

    public CSVDataLoadTask(Context context, String fileName, CSVDataLoadListener listener) {
        super(context, fileName);
        mListener = listener;
    }

    @Override
    public void execute() {
        // The true flag asks readAndParse for display-name keys, unlike the enum-name reads in
        // writeNfcData.
        Single.<HashMap<String, String>>create(singleSubscriber ->
                singleSubscriber.onSuccess(CSVUtils.readAndParse(mContext, mFileName, true)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> map) {
                        // Runs on the main thread because of observeOn, so the listener may touch
                        // views directly.
                        mListener.onCsvDataLoadSucceed(map);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors from the read arrive here through the Single; the listener gets
                        // the failure call with no detail.
                        error.printStackTrace();
                        mListener.onCsvDataLoadFailed();
                    }
                });
    }
}
