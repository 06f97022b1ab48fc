/*
 * Keeps the app's own language choice in the default shared preferences and applies it by building
 * a context whose configuration carries that locale. onAttach reads the stored choice and wraps
 * the context with it. setLocale stores a new choice and wraps at once. The index of a code in
 * mLocaleList gives its position in the language list.
 */
package com.privaro.pressure.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.privaro.pressure.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own language choice, stored in the default preferences and applied to the base
 * context of the activity.
 */
public class LanguageUtils {
    /**
     * Same order as the supported_languages array.
     */
    public static final List<String> mLocaleList = Arrays.asList("en", "de");

    public static Context onAttach(Context context) {
        return wrap(context, getLanguage(context));
    }

    /**
     * The stored language, else the device language when it is supported, else the first one.
     */
    public static String getLanguage(Context context) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (!mLocaleList.contains(defaultLanguage)) {
            defaultLanguage = mLocaleList.get(0);
        }
        // The fallback is used only when nothing is stored. A stored code is returned even if it
        // is not in the list.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Config.SP_LANGUAGE_KEY, defaultLanguage);
    }

    public static int getLocaleId(String language) {
        // An unknown code gives -1, which is clamped to 0, the first language.
        return Math.max(0, mLocaleList.indexOf(language));
    }

    /**
     * Stores the language and returns a context whose resources use it.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Config.SP_LANGUAGE_KEY, language).apply();
        return wrap(context, language);
    }

    private static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The local date and time, usable as a file name.
     */
    public static String generateLocalDate() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }
}
