/*
 * Holds the Android context and the file name that each file task uses when its execute method
 * runs.
 */
package com.privaro.pressure.csv;

import android.content.Context;

abstract public class CSVDataBaseTask {

    protected final Context mContext;
    protected final String mFileName;

    protected CSVDataBaseTask(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;
    }

    abstract public void execute();
}
