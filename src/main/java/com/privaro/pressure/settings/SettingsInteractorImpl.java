/*
 * Reads and writes the two settings shown on the screen. The language is handled through
 * LanguageUtils, and the expert or basic mode is a boolean stored under Config.SP_MODE_KEY in the
 * default shared preferences. The fetch methods report a display title and value to the listener
 * synchronously, before they return. The other methods read or change that state for the
 * presenter.
 */
package com.privaro.pressure.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.settings.interfaces.SettingsInteractor;
import com.privaro.pressure.util.LanguageUtils;

public class SettingsInteractorImpl implements SettingsInteractor {

    private static final String TAG = "SettingsInteractorImpl";

    @Override
    public void fetchLanguage(Context context, DataFetchListener dataFetcher) {
        int languageId = LanguageUtils.getLocaleId(LanguageUtils.getLanguage(context));
        // The locale id indexes supported_languages, so it must lie within that array. The same
        // array fills the language dialog, so the same index is its checked item.
        String currentLocale = context.getResources().getStringArray(R.array.supported_languages)[languageId];
        dataFetcher.onDataFetchSucceed(context.getString(R.string.settings_lang), currentLocale);
    }

    @Override
    public void fetchMode(Context context, DataFetchListener dataFetcher) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, which is shown as params_basics.
        boolean mode = sharedPreferences.getBoolean(Config.SP_MODE_KEY, false);
        int modeNameId;
        if (mode) {
            modeNameId = R.string.params_experts;
        } else {
            modeNameId = R.string.params_basics;
        }
        dataFetcher.onDataFetchSucceed(context.getString(R.string.settings_mode),
                context.getString(modeNameId));
    }

    @Override
    public void saveLanguage(Context context, int item) {
        // item is a position in the language dialog list and is used as an index into mLocaleList,
        // so both lists must be in the same order. The context must be an AppCompatActivity,
        // because recreate rebuilds it after the locale is set.
        LanguageUtils.setLocale(context, LanguageUtils.mLocaleList.get(item));
        ((AppCompatActivity)context).recreate();
    }

    @Override
    public int getLanguageItemNumber(Context context) {
        String lang = LanguageUtils.getLanguage(context);
        return LanguageUtils.getLocaleId(lang);
    }

    @Override
    public boolean getMode(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(Config.SP_MODE_KEY, false);
    }

    @Override
    public void switchMode(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean mode = sharedPreferences.getBoolean(Config.SP_MODE_KEY, false);
        // apply updates the in-memory preferences at once and writes to disk later. A read right
        // after it, as fetchMode does, therefore sees the new value: false becomes true, and the
        // row then shows params_experts.
        editor.putBoolean(Config.SP_MODE_KEY, !mode);
        editor.apply();
    }
}
