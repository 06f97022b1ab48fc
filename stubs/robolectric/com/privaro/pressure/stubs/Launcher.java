/*
 * Stand-in for the phone: starts the real app in Robolectric as Android would, from the manifest
 * (NfcDeviceHolder as the application, PressureMonitorActivity as the launcher activity), with the
 * storage permission granted and NFC switched on, and prints the texts the screen shows.
 * Run it with the README's start command; it is not part of the test suite.
 */
package com.privaro.pressure.stubs;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.pressure.PressureMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcV.class)
public class Launcher {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Robolectric has no NFC hardware unless told, so its presence and enabled state are set
        // before the activity starts; on a phone both come from the device and its settings.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);

        PressureMonitorActivity activity = Robolectric.buildActivity(PressureMonitorActivity.class).setup().get();
        // Work posted to the main thread runs here only when the looper is idled, while on a phone
        // it runs by itself.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("=== " + activity.getClass().getSimpleName() + " (application "
                + RuntimeEnvironment.getApplication().getClass().getSimpleName() + ") ===");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog ===");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
