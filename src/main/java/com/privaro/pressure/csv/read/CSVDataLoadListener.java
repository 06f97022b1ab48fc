/*
 * Receives the outcome of loading CSV data: a key/value map, or a failure signal.
 */
package com.privaro.pressure.csv.read;

import java.util.HashMap;

public interface CSVDataLoadListener {

    void onCsvDataLoadSucceed(HashMap<String, String> map);

    void onCsvDataLoadFailed();
}
