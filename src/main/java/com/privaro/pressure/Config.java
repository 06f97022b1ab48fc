/*
 * Holds shared string constants: three preference keys (the license key is read and written by the
 * main activity), a directory name with its subfolder names, and fixed file names.
 */
package com.privaro.pressure;

/**
 * Stores constants for application preferences setting, directory names/paths/suffixes
 */
public class Config {
    public static final String LICENSE_ACCEPT_KEY = "com.privaro.pressure.settings.LICENSE";
    public static final String SP_LANGUAGE_KEY = "com.privaro.pressure.settings.LANGUAGE";
    public static final String SP_MODE_KEY = "com.privaro.pressure.settings.MODE";

    /**
     * The directory and subfolder names begin with a slash, while the file names below do not.
     */
    public static final String SAVED_DIR_NAME = "/Privaro";
    public static final String SAVED_MAIN_LOG_FILE_NAME = "log.csv";
    public static final String SAVED_MAIN_CSV_FILE_NAME = "main.csv";
    public static final String SAVED_TMP_CSV_FILE_NAME = "_temp$.csv";
    public static final String SAVED_TMP_COPY_FILE_NAME = "_copy$.csv";
    public static final String SAVED_EXPORT_CSV_FILE_NAME = "_export.csv";


    public static final String LOGS_SUBFOLDER_NAME = "/logs";
    public static final String EXPORT_SUBFOLDER_NAME = "/export";
    public static final String SETS_SUBFOLDER_NAME = "/sets";
    public static final String TEMPLATES_SUBFOLDER_NAME = "/templates";

    public static final String AES_CRYPT_KEYWORD = "AES_CRYPT_KEYWORD_PLACEHOLDER";
}
