/*
 * Checks the screens reached from the drawer and the activity-wide behaviour of the app under
 * Robolectric. It covers the settings list's mode and language rows, the manual's link, how back
 * and the toolbar's up arrow move between the drawer, parameters and adjustment screens, and the
 * storage permission check on resume. Screens are opened by handing a drawer menu item straight to
 * the activity's navigation listener, and rows by performItemClick on the current screen's
 * list_view_settings list. Dialogs are read by collecting every TextView under their window. A
 * language change recreates the activity, so mActivity is refreshed from mController before the
 * screen is inspected again.
 */
package com.privaro.pressure.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privaro.pressure.AppTestBase;
import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.main.AdjustmentFragment;
import com.privaro.pressure.adjustment.parameters.ParametersFragment;
import com.privaro.pressure.settings.ui.ChangeModeDialog;
import com.privaro.pressure.util.FileUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {

    @Test
    public void settingsListTheValuesAndModeAsksBeforeSwitching() {
        acceptLicense();
        start();
        open(R.id.nav_settings);
        // Mode is row 0 and language is row 1 of the settings list; the clickRow calls below rely
        // on that order.
        assertTrue(screenTexts().containsAll(Arrays.asList("Settings", "Mode", "Basic", "Language", "English", "Version 2.7")));
        clickRow(0);
        assertTrue(dialogFragment() instanceof ChangeModeDialog);
        assertTrue(texts(latestDialog()).contains("Switch to expert mode?"));
        // Declining keeps basic mode.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screenTexts().contains("Basic"));

        clickRow(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting switches to expert mode, and the next prompt offers the way back.
        assertTrue(screenTexts().contains("Expert"));
        clickRow(0);
        assertTrue(texts(latestDialog()).contains("Switch to basic mode?"));
    }

    @Test
    public void pickedLanguageIsStoredAndTheActivityComesBackInIt() {
        acceptLicense();
        start();
        open(R.id.nav_settings);
        clickRow(1);
        ListView languages = ((AlertDialog) latestDialog()).getListView();
        assertEquals(Arrays.asList("English", "Deutsch"), Arrays.asList(languages.getItemAtPosition(0), languages.getItemAtPosition(1)));
        // English, the starting language here, is checked when the dialog opens.
        assertEquals(0, languages.getCheckedItemPosition());

        // Position 1 also serves as the item id; picking Deutsch stores it and brings the activity
        // back in that language.
        languages.performItemClick(null, 1, 1);
        idle();

        // Without this the field would still point at the activity from before the recreation.
        mActivity = mController.get();
        assertTrue(screen() instanceof SettingsFragment);
        // The recreated activity returns to the settings screen and shows its labels in German.
        assertTrue(screenTexts().containsAll(Arrays.asList("Einstellungen", "Modus", "Basis", "Sprache", "Deutsch")));
        clickRow(1);
        assertTrue(texts(latestDialog()).contains("Sprache"));
        // The dialog marks the stored language, Deutsch at position 1.
        assertEquals(1, ((AlertDialog) latestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void manualOpensItsAddress() {
        acceptLicense();
        start();
        open(R.id.nav_manual);
        assertTrue(screenTexts().contains("Pressure sensor manual"));

        // The manual screen's list also uses the list_view_settings id that clickRow looks up, and
        // its row 0 opens the manual's address through an ACTION_VIEW intent.
        clickRow(0);

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.vendor.example/H73320/", intent.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackAndUpAsksAboutUnsavedChanges() {
        readWorkingSet();
        // A copy of the working set becomes user set a, which the adjustment list can open later.
        FileUtils.copyFile(app(), "main.csv", "sets/a.csv");
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        mActivity.onBackPressed();
        // Robolectric draws no frames: let the closing slide run to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // DrawerLayout advances its settling drawer in computeScroll, which nothing calls when no
        // frames are drawn, so it is called here once the time has passed.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer, and the parameters screen from the readout stays.
        assertTrue(screen() instanceof ParametersFragment);

        mActivity.onBackPressed();
        idle();
        // The second back leaves the parameters for the adjustment screen.
        assertTrue(screen() instanceof AdjustmentFragment);

        // the user set with a pending edit of switch point 1
        clickChild(1, 0);
        // The first click opens set a; the second, now on the set's parameters, taps switch point
        // 1.
        clickChild(1, 0);
        type((EditText) latestDialog().findViewById(R.id.dialog_value), "6");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The pending edit is kept in a side file named after the set, beside sets/a.csv.
        assertTrue(file("sets/a_temp$.csv").exists());

        // the up arrow asks as back does
        navigationButton().performClick();
        // Up is handled like back: with a pending edit, the save question comes first.
        assertTrue(texts(latestDialog()).contains("Save the changes to this set?"));
    }

    @Test
    public void storagePermissionIsAskedWhenMissingAndADenialCloses() {
        acceptLicense();
        start();
        // While the permission is held, start requests nothing.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());

        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming reruns the check, which now finds the permission denied and
        // requests it.
        mController.pause().resume();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is taken from the recorded request, so the answers below reach the
        // activity's own handler.
        int code = shadowOf(mActivity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        mActivity.onRequestPermissionsResult(code, permissions, new int[]{PERMISSION_GRANTED});
        // A grant lets the activity carry on, and a denial finishes it.
        assertFalse(mActivity.isFinishing());
        mActivity.onRequestPermissionsResult(code, permissions, new int[]{PERMISSION_DENIED});
        assertTrue(mActivity.isFinishing());
    }

    private void open(int navId) {
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        // The item goes straight to the activity's listener, bypassing the drawer's views.
        mActivity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        idle();
    }

    private void clickRow(int position) {
        ((ListView) screen().getView().findViewById(R.id.list_view_settings)).performItemClick(null, position, position);
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        idle();
    }

    private ImageButton navigationButton() {
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        // The first ImageButton child is taken as the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        // Without one, the test fails here with a clear message instead of a null pointer later.
        throw new AssertionError("no navigation button");
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // The walk starts at the decor view, so the title, message and button labels are all
        // collected.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons and EditTexts are TextViews too, so their text is included; a TextView is never
        // descended into.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
