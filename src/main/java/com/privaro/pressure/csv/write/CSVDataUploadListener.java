/*
 * Receives an upload's outcome: the key/value map read back from the file, or a failure signal.
 */
package com.privaro.pressure.csv.write;

import java.util.HashMap;

public interface CSVDataUploadListener {

    void onCSVDataUploadSucceed(HashMap<String, String> map);

    void onCSVDataUploadFailed();
}
