/*
 * Application object holding tag state that outlives any one screen: the tag last set and what its
 * system information reported, which are its last block number and its multiple-read support.
 * Every field is volatile, so a value set on one thread is seen by reads on another.
 */
package com.privaro.pressure;

import android.app.Application;
import android.nfc.Tag;

/**
 * The application. Holds the last discovered tag and what its system information told about it.
 */
public class NfcDeviceHolder extends Application {
    /**
     * Null until setCurrentTag is called.
     */
    private volatile Tag mCurrentTag;
    /**
     * Number of the last block as hex bytes with a space, "07 FF" for 2048 blocks.
     */
    private volatile String mMemorySize = "00 00";
    /**
     * False until setMultipleReadSupported is called; nothing in this class reads the tag to fill
     * it.
     */
    private volatile boolean mMultipleReadSupported;

    public Tag getCurrentTag() {
        return mCurrentTag;
    }

    public void setCurrentTag(Tag tag) {
        mCurrentTag = tag;
    }

    public String getMemorySize() {
        return mMemorySize;
    }

    public void setMemorySize(String memorySize) {
        mMemorySize = memorySize;
    }

    public boolean isMultipleReadSupported() {
        return mMultipleReadSupported;
    }

    public void setMultipleReadSupported(boolean multipleReadSupported) {
        mMultipleReadSupported = multipleReadSupported;
    }
}
