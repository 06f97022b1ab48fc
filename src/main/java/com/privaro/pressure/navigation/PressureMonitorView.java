package com.privaro.pressure.navigation;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Implemented by the monitor activity, which also receives navigation drawer selections.
 */
public interface PressureMonitorView extends NavigationView.OnNavigationItemSelectedListener {

    /**
     * Get the activity
     */
    AppCompatActivity getContext();

    /**
     * Show an alert dialog box indicating that NFC is disabled.
     */
    void showNFCDisabledAlert();

    /**
     * backStack decides whether the opened fragment is added to the back stack.
     */
    void openScreen(Fragment screenToOpen, boolean backStack);
}
