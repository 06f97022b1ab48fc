package com.privaro.pressure.navigation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.main.AdjustmentFragment;
import com.privaro.pressure.base.AbstractBaseView;
import com.privaro.pressure.logger.main.LoggerFragment;
import com.privaro.pressure.manuals.ManualsFragment;
import com.privaro.pressure.settings.SettingsFragment;

/**
 * Connects the monitor activity to NFC foreground dispatch and the storage permission check. The
 * dispatch objects are built once and reused on every resume.
 */
public class PressureMonitorPresenterImpl implements PressureMonitorPresenter {

    private final PressureMonitorView mView;
    /**
     * Ties onRequestPermissionsResult back to the storage request made in onResume.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    /**
     * Null on devices without NFC hardware; onResume and onPause check for null before using it.
     */
    private final NfcAdapter mAdapter;
    private final PendingIntent mPendingIntent;
    private final IntentFilter[] mFilters;
    private final String[][] mTechLists;

    /**
     * The PendingIntent targets the view's own class with FLAG_ACTIVITY_SINGLE_TOP, so a scanned
     * tag reaches the running activity as a new intent instead of starting another instance.
     */
    public PressureMonitorPresenterImpl(PressureMonitorView pressureMonitorView) {
        this.mView = pressureMonitorView;

        //  NFC
        // Check for available NFC Adapter
        mAdapter = NfcAdapter.getDefaultAdapter(pressureMonitorView.getContext());

        // Create a PendingIntent object so the Android system can
        // populate it with the details of the tag when it is scanned.
        mPendingIntent = PendingIntent.getActivity(pressureMonitorView.getContext(), 0,
                new Intent(pressureMonitorView.getContext(), pressureMonitorView.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
        // Declare intent filters to handle the intents that the developer wants to intercept.
        // In this case a filter for ACTION_TAG_DISCOVERED is created.
        mFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
        };
        // Foreground dispatch only picks up tags that expose the NfcV (ISO 15693) technology.
        mTechLists = new String[][]{new String[]{NfcV.class.getName()}};

    }

    @Override
    public void openOption(MenuItem item) {
    }

    /**
     * Each drawer item maps to one fragment. An unmatched id leaves fragment null, and null is
     * still passed to openScreen. The false argument is the backStack flag.
     */
    @Override
    public void navigate(MenuItem menuItem) {
            int id = menuItem.getItemId();
            Fragment fragment = null;

            if (id == R.id.nav_parameters) {
                fragment = new AdjustmentFragment();
            } else if (id == R.id.nav_logger) {
                fragment = new LoggerFragment();
            } else if (id == R.id.nav_settings) {
                fragment = new SettingsFragment();
            } else if (id == R.id.nav_manual) {
                fragment = new ManualsFragment();
            }
        mView.openScreen(fragment, false);
    }

    @Override
    public void dialogClick(Activity activity, int which) {
        // Only the positive button opens the NFC settings; any other button does nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Go to Settings
            activity.startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 0);
        }
    }

    /**
     * Intents without a tag are ignored. The application object must implement NfcDeviceHolder,
     * otherwise the cast throws. The tag is stored before the screen is told, so
     * handleTagDiscovered can read it.
     */
    @Override
    public void handleNewIntent(Intent intent, Application application, AbstractBaseView abstractBaseView) {
        if (intent != null) {
            Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (t != null) {
                ((NfcDeviceHolder) application).setCurrentTag(t);
                // Vibrate to alert user a tag was found
                Vibrator v = (Vibrator) mView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Half-second vibration.
                v.vibrate(500L);
                abstractBaseView.handleTagDiscovered();
            }
        }
    }

    /**
     * The storage permission is checked first. While it is missing, NFC dispatch is not enabled
     * and no NFC alert is shown on this resume.
     */
    @Override
    public void onResume() {
        //- Check for storage permission for logging
        AppCompatActivity activity = mView.getContext();

        //  Check for storage access permissions needed for data logging
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the storage is missing.

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_CODE);
        } else {

            // Check for Nfc availability and whether it is enabled
            if (mAdapter != null && mAdapter.isEnabled()) {
                // Set this Activity as the receiver for all detected tag intents while it is running.
                // Give the NfcAdapter the PendingIntent object, so the adapter can populate it with tag's details.

                mAdapter.enableForegroundDispatch(mView.getContext(), mPendingIntent, mFilters, mTechLists);

            } else {
                // Shown both when the device has no NFC adapter and when NFC is switched off.
                mView.showNFCDisabledAlert();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial closes the activity. An empty grantResults array leaves the activity open.
            case REQUEST_PERMISSIONS_CODE: {
                // Close the screen when the storage permission is denied.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    mView.getContext().finish();
                }
                return;
            }
        }
    }

    @Override
    public void onPause() {
        // Stop listening for tag dispatch events
        if (mAdapter != null) {
            // Paired with enableForegroundDispatch in onResume; dispatch has to be turned off
            // before the activity leaves the foreground.
            mAdapter.disableForegroundDispatch(mView.getContext());
        }
    }

}
