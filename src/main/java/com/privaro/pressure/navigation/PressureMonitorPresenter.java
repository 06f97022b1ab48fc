package com.privaro.pressure.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;

import com.privaro.pressure.base.AbstractBaseView;

/**
 * Presenter for the monitor screen; the activity forwards lifecycle, NFC intent, dialog,
 * permission and menu events to it.
 */
public interface PressureMonitorPresenter {

    /**
     * Trigger on app resume
     */
    void onResume();

    /**
     * Trigger on app pause
     */
    void onPause();

    /**
     * Triggered when the activity is set as a listener to NFC events.
     * Called on new NFC tag discovered.
     */
    void handleNewIntent(Intent intent, Application application, AbstractBaseView abstractBaseView);

    /**
     * Method called when press positive buttons on dialog for NFC disabled. Open the NFC settings.
     */
    void dialogClick(Activity activity, int which);

    /**
     * Receives the answer to the storage permission request made in onResume.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void navigate(MenuItem menuItem);


    void openOption(MenuItem item);

}
