/*
 * Receives an export's outcome: the saved file, or a Throwable describing the failure.
 */
package com.privaro.pressure.csv.write;

import java.io.File;

public interface CSVDataExportListener {

    void onExportSucceed(File file);

    void onExportFailed(Throwable t);
}
