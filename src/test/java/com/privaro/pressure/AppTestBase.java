/*
 * Base for Robolectric tests that run the whole app as a user would. Before each test the io
 * scheduler is replaced with an immediate one, so NFC work finishes inside the call that started
 * it and only its main-thread results wait on the looper; tearDown resets this. The helpers find
 * the current screen in content_frame, click list rows and buttons, answer dialogs, deliver a
 * ShadowNfcV tag as a new intent and collect the texts on screen. Each helper idles the main
 * looper, so its effects are visible when it returns.
 */
package com.privaro.pressure;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privaro.pressure.stubs.ShadowNfcV;
import com.privaro.pressure.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (manifest application, PressureMonitorActivity) with the
 * storage permission granted and NFC on, and drives it as a user would: list rows, buttons,
 * dialogs and tags held to the phone. Background work runs at once, and its results arrive on the
 * main looper, which the helpers idle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcV.class)
public abstract class AppTestBase {
    protected ActivityController<PressureMonitorActivity> mController;
    protected PressureMonitorActivity mActivity;

    @Before
    public void setUpApp() {
        // Work subscribed on Schedulers.io() runs at once on the calling thread.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // NFC is on by default. A test can turn it off with setNfcEnabled.
        setNfcEnabled(true);
    }

    @After
    public void tearDownApp() {
        // Resets the hook, so the next test starts with the default schedulers.
        RxJavaHooks.reset();
    }

    protected static NfcDeviceHolder app() {
        // The cast holds because the app's Application class implements NfcDeviceHolder.
        return (NfcDeviceHolder) RuntimeEnvironment.getApplication();
    }

    protected static void setNfcEnabled(boolean enabled) {
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(enabled);
    }

    protected static void acceptLicense() {
        // commit writes at once, so the next start already sees the acceptance.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(com.privaro.pressure.Config.LICENSE_ACCEPT_KEY, true).commit();
    }

    protected PressureMonitorActivity start() {
        // setup() runs create, start, postCreate, resume and visible, as a launch would.
        mController = Robolectric.buildActivity(PressureMonitorActivity.class).setup();
        mActivity = mController.get();
        idle();
        return mActivity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including results posted through
        // observeOn(mainThread).
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File file(String name) {
        return new File(FileUtils.getExternalFolder(app()), name);
    }

    protected Fragment screen() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected ExpandableListView list() {
        // Returns null on screens without this list.
        return (ExpandableListView) screen().getView().findViewById(R.id.expandable_action_set);
    }

    protected void clickGroup(int group) {
        ExpandableListView list = list();
        // The click goes through the list's own handlers. The packed group position is turned into
        // the flat row index that performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        idle();
    }

    protected void clickChild(int group, int child) {
        ExpandableListView list = list();
        // The group is expanded first, since a child of a collapsed group has no flat row.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        idle();
    }

    protected void longClickChild(int group, int child) {
        ExpandableListView list = list();
        list.expandGroup(group);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The listener is called directly. A list with no long-click listener makes this throw a
        // NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, child);
        idle();
    }

    /**
     * Holds the tag to the phone: Android delivers it to the running activity as a new intent.
     */
    protected void holdTag() {
        // ACTION_TAG_DISCOVERED with EXTRA_TAG is the intent shape the platform sends. The tag is
        // backed by ShadowNfcV.
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcV.createTag());
        // newIntent delivers the intent to onNewIntent of the running activity.
        mController.newIntent(intent);
        idle();
    }

    protected void click(int viewId) {
        // Throws a NullPointerException when the current screen has no view with this id.
        screen().getView().findViewById(viewId).performClick();
        idle();
    }

    /**
     * Opens the working set from the home screen and reads the tag into it (main.csv).
     */
    protected void readWorkingSet() {
        acceptLicense();
        start();
        clickGroup(0);
        click(R.id.button_readout);
        // The readout button leaves the screen waiting for a tag, and holding one starts the read.
        holdTag();
    }

    /**
     * Opens the logger's home screen from the drawer.
     */
    protected void openLogger() {
        acceptLicense();
        start();
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        mActivity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logger));
        idle();
    }

    /**
     * Types into the open dialog's field (or both access code fields) and presses OK.
     */
    protected void answer(String... texts) {
        Dialog dialog = dialogFragment().getDialog();
        // Exactly one or two texts are expected: one fills dialog_value, and two fill the access
        // code fields in order.
        int[] ids = texts.length == 1 ? new int[] {R.id.dialog_value} : new int[] {R.id.dialog_access_code1, R.id.dialog_access_code2};
        for (int i = 0; i < texts.length; i++) {
            type((EditText) dialog.findViewById(ids[i]), texts[i]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clears the field and types the text key by key, so that the field's keyboard rules apply.
     */
    protected static void type(EditText field, String text) {
        // Cleared first, so the typed text replaces any old value.
        field.setText("");
        // Events come from the virtual keyboard map, so the field's input filters and key
        // listeners see every character.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected DialogFragment dialogFragment() {
        // Dialogs are found by the tag "dialog". One shown under another tag gives null.
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * The text of the snackbar shown last, or null.
     */
    protected String message() {
        List<TextView> texts = new ArrayList<>();
        // Texts are collected in view tree order from the decor view, and the last one is taken.
        collect(mActivity.getWindow().getDecorView(), texts, Snackbar.SnackbarLayout.class, false);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1).getText().toString();
    }

    /**
     * Every non-empty text shown in the activity.
     */
    protected List<String> screenTexts() {
        List<TextView> texts = new ArrayList<>();
        // found starts true, so every visible non-empty TextView counts. Because of the
        // short-circuit in collect, the null class is never used.
        collect(mActivity.getWindow().getDecorView(), texts, null, true);
        List<String> result = new ArrayList<>();
        for (TextView t : texts) {
            result.add(t.getText().toString());
        }
        return result;
    }

    private static void collect(View view, List<TextView> texts, Class<?> inside, boolean found) {
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Once a view of the wanted class is met, found stays true for all of its descendants.
        found = found || inside.isInstance(view);
        // Views with empty text are skipped.
        if (found && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited depth first in child order, which sets the order of the
                // collected texts.
                collect(((ViewGroup) view).getChildAt(i), texts, inside, found);
            }
        }
    }
}
