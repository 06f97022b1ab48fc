/*
 * Adds to the base interactor one call that loads the log at logPath and reports through a CSV
 * load listener.
 */
package com.privaro.pressure.logger.interfaces;

import android.content.Context;

import com.privaro.pressure.base.interfaces.BaseInteractor;
import com.privaro.pressure.csv.read.CSVDataLoadListener;

public interface LoggerInteractor extends BaseInteractor {

    void fetchLogData(Context context, String logPath, CSVDataLoadListener listener);

}
