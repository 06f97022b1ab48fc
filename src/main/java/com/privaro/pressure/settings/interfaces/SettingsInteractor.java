/*
 * Contract for reading and changing the language and mode settings. The fetch methods deliver
 * results through DataFetchListener as a title and value pair, not as a return value.
 */
package com.privaro.pressure.settings.interfaces;

import android.content.Context;

public interface SettingsInteractor {

    interface DataFetchListener{
        void onDataFetchSucceed(String title, String value);
        void onDataFetchFailed();
    }
    void fetchLanguage(Context context, DataFetchListener fetchListener);
    void fetchMode(Context context, DataFetchListener fetchListener);
    void saveLanguage(Context context, int item);
    int getLanguageItemNumber(Context context);
    boolean getMode(Context context);
    void switchMode(Context context);
}
