/*
 * Drives the adjustment screens end to end through the activity and checks both what the lists
 * show and what lands in the set files on disk. Each test starts from a read of the working set or
 * from the home list, then walks the UI with the base class's click and dialog helpers. Rows are
 * compared as their non-empty texts joined by "|". Edits are checked in the diff file named by
 * FileUtils.getTempDiffFileName for the set being edited, and saved sets are read back with
 * CSVUtils the way the app reads them. Steps inside a test depend on the screen the previous step
 * left, so their order matters.
 */
package com.privaro.pressure.adjustment;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaro.pressure.AppTestBase;
import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.main.AdjustmentFragment;
import com.privaro.pressure.adjustment.parameters.ParametersFragment;
import com.privaro.pressure.stubs.ShadowNfcV;
import com.privaro.pressure.types.DisplayType;
import com.privaro.pressure.util.CSVUtils;
import com.privaro.pressure.util.FileUtils;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The adjustment screens: the home screen's sets, a set's values, editing into the diff file,
 * saving, the function menu and renaming. The working set is read from the tag stand-in
 * (0..10 bar, SP1 5.00 bar, RP1 4.50 bar, CODE 0) as the app does.
 */
public class AdjustmentJobsTest extends AppTestBase {
    /**
     * Diff file for the working set, named from main.csv; the edit test expects it to exist only
     * after a value has been accepted.
     */
    private static final String DIFF = FileUtils.getTempDiffFileName("main.csv");

    /**
     * Saves the working set under a generated name and copies it to zz, so home lists two user
     * sets in group 1 and the templates Standard and Window in group 2.
     */
    @Test
    public void homeOpensTheWorkingSetAndListsUserSetsAndTemplates() throws IOException {
        readWorkingSet();
        assertEquals("Working set", mActivity.getSupportActionBar().getTitle());
        assertEquals("Switch point 1|5.00 bar", row(1, 0));

        String set = saveAsUserSet();
        // The second set is made by copying the file rather than through the menu, because
        // saveAsUserSet returns the first entry of sets and so must run while that folder holds a
        // single file.
        Files.copy(file(set).toPath(), file("sets/zz.csv").toPath());
        back();

        assertTrue(screen() instanceof AdjustmentFragment);
        assertEquals("Set 1|" + FileUtils.removeFilePathAndExtension(set), row(1, 0));
        assertEquals("Set 2|zz", row(1, 1));
        // a file row's view, recycled for a template, shows no file name
        View recycled = list().getExpandableListAdapter().getChildView(2, 0, false, childView(1, 0), list());
        assertEquals(View.GONE, recycled.findViewById(R.id.text_view_medium).getVisibility());
        assertEquals("Standard", row(2, 0));
        assertEquals("Window", row(2, 1));
        // The Standard template exists as a real file under templates once home has been shown.
        assertTrue(file("templates/Standard.csv").isFile());
    }

    /**
     * Template rows open no dialog, and their values follow the working set's range, unit and
     * decimals once a readout exists. The extra groups appear only while Config.SP_MODE_KEY is
     * set.
     */
    @Test
    public void setScreenShowsGroupsByModeAndTemplatesResolvedAndReadOnly() {
        acceptLicense();
        start();
        // a template has nothing to resolve against before the first readout
        clickChild(2, 0);
        assertEquals("Switch point 1", row(1, 0));
        back();

        clickGroup(0);
        // This readout gives the Standard template the range, unit and decimals it resolves
        // against later in the test.
        click(R.id.button_readout);
        holdTag();
        // Without SP mode the set screen has only two groups.
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Reset point 1|4.50 bar", row(1, 1));

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(Config.SP_MODE_KEY, true).commit();
        // The preference takes effect the next time the set screen opens, hence going back and
        // reopening group 0.
        back();
        clickGroup(0);
        // Seven groups in SP mode. These rows pin where switch delay, decimal places, range and
        // unit sit, positions the other tests click by index.
        assertEquals(7, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Switch delay 1|0.00 s", row(2, 0));
        assertEquals("Decimal places|2", row(4, 3));
        assertEquals("Measuring range|0.00...10.00 bar", row(6, 0));
        assertEquals("Unit|bar", row(6, 1));

        back();
        clickChild(2, 0);
        // Standard: SP1 75 % of 10 bar, in the working set's unit and decimals
        assertEquals("Switch point 1|7.50 bar", row(1, 0));
        assertEquals("Unit|bar", row(6, 1));
        clickChild(1, 0);
        // No edit dialog opens on a template row.
        assertNull(dialogFragment());

        // a user set saved from it takes edits as the working set does
        saveAsUserSet();
        back();
        // The first click opens the new user set from home; the second opens SP1's edit dialog on
        // the set screen.
        clickChild(1, 0);
        clickChild(1, 0);
        answer("6.5");
        assertEquals("Switch point 1|6.50 bar", row(1, 0));
    }

    /**
     * Refused input gives a message and creates no diff. An accepted value goes to the diff scaled
     * by the decimals and is drawn in the accent colour. A unit change rewrites pending values
     * into the new unit.
     */
    @Test
    public void editsGoToTheDiffOnlyWhenValidAndAUnitChangeRecalculates() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(Config.SP_MODE_KEY, true).commit();
        readWorkingSet();

        clickChild(1, 0);
        // The dialog is pre-filled with the shown value at the set's two decimals.
        assertEquals("5.00", ((EditText) dialogFragment().getDialog().findViewById(R.id.dialog_value)).getText().toString());
        // 20 bar lies outside the 0..10 bar range, so it is refused.
        answer("20");
        assertEquals("Invalid value.", message());
        clickChild(5, 0);
        // The code dialog takes the code twice, and mismatched entries are refused.
        answer("1234", "4321");
        assertEquals("The codes do not match.", message());
        // Neither refused edit has created the diff file.
        assertFalse(file(DIFF).exists());

        clickChild(1, 0);
        answer("6.25");
        // With two decimals, 6.25 is stored as the integer 625.
        assertEquals(625, Integer.parseInt(stored(DIFF).get("SP1")));
        assertEquals("Switch point 1|6.25 bar", row(1, 0));
        // A value edited but not yet saved is drawn in colorAccent.
        assertEquals(ContextCompat.getColor(app(), R.color.colorAccent),
                ((TextView) childView(1, 0).findViewById(R.id.text_view_item_value)).getCurrentTextColor());

        clickChild(5, 0);
        answer("1234", "1234");
        // The code is stored exactly as typed, with no scaling.
        assertEquals("1234", stored(DIFF).get("CODE"));

        clickChild(6, 1);
        AlertDialog units = (AlertDialog) dialogFragment().getDialog();
        // psi is item 3 of the unit list, and the diff records UNI as that same index, 3.
        assertEquals("psi", units.getListView().getAdapter().getItem(3));
        units.getListView().performItemClick(null, 3, 3);
        idle();
        Map<String, String> diff = stored(DIFF);
        assertEquals("3", diff.get("UNI"));
        // the pending 6.25 bar (90.65 psi) in psi, at psi's 1 decimal
        assertEquals(906, Integer.parseInt(diff.get("SP1")));
        assertEquals("Unit|psi", row(6, 1));
    }

    @Test
    public void displayChoiceChecksTheShownTypeAndAnUnknownTypeStillShowsTheValues() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(Config.SP_MODE_KEY, true).commit();
        ShadowNfcV.writeBlock(2041, new byte[]{0x02, 0x58, 0, 0x0C}); // firmware 6.00
        ShadowNfcV.writeBlock(2045, new byte[]{0, 0x20, 0, 0}); // FEATURE: temperature switch
        ShadowNfcV.writeBlock(8, new byte[]{0, 7, 0, 1}); // DIS 7: temperature
        readWorkingSet();
        assertEquals("Display mode|Temp", row(5, 0));

        clickChild(5, 0);
        ListView choices = ((AlertDialog) dialogFragment().getDialog()).getListView();
        // DEC 2 leaves out "3 fewer decimals", so the temperature item is not at position 7
        assertEquals(DisplayType.TEMP.getStringRepresentation(app()), choices.getAdapter().getItem(choices.getCheckedItemPosition()));
        ((AlertDialog) dialogFragment().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ShadowNfcV.writeBlock(8, new byte[]{0, 9, 0, 1}); // DIS 9: unknown to the app
        // Reading DIS 9 must not stop the switch point rows from showing their values.
        click(R.id.button_readout);
        holdTag();
        assertEquals("Switch point 1|5.00 bar", row(1, 0));
    }

    @Test
    public void saveMergesTheDiffAndBackAsksAboutPendingChanges() {
        readWorkingSet();
        String set = saveAsUserSet();
        // The diff name is derived from the set's own name, so each user set has its own diff.
        String diff = FileUtils.getTempDiffFileName(set);
        back();
        clickChild(1, 0);

        clickChild(1, 0);
        answer("6");
        assertTrue(file(diff).exists());
        click(R.id.button_save);
        assertFalse(file(diff).exists());
        // SP1 now holds the saved 6 at two decimals, 600, while the unedited RP1 keeps 450.
        assertEquals(600, Integer.parseInt(stored(set).get("SP1")));
        assertEquals("450", stored(set).get("RP1"));
        assertEquals("Done.", message());

        clickChild(1, 1);
        // 4 for RP1 is left pending so that back raises the prompt.
        answer("4");
        mActivity.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(screen() instanceof ParametersFragment);
        assertTrue(file(diff).exists());

        mActivity.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen() instanceof AdjustmentFragment);
        assertFalse(file(diff).exists());
        assertEquals("450", stored(set).get("RP1"));
    }

    @Test
    public void functionMenuSavesExportsAndRemovesSets() throws IOException {
        readWorkingSet();
        back();

        mActivity.showFunctionMenu(null);
        idle();
        // no removal for the working set
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());
        clickGroup(1);
        assertEquals("Done.", message());
        // The export is named from main with an _export suffix. It holds SP1 as stored, 500, and
        // leaves out DEC, HI and EPI.
        Map<String, String> export = stored("export/main_export.csv");
        assertEquals("500", export.get("SP1"));
        assertFalse(export.containsKey("DEC") || export.containsKey("HI") || export.containsKey("EPI"));

        mActivity.showFunctionMenu(null);
        idle();
        clickGroup(0);
        // sets holds only this one file here, so list()[0] is the new set.
        String set = "sets/" + file("sets").list()[0];
        assertEquals("500", stored(set).get("SP1"));
        assertTrue(screen() instanceof AdjustmentFragment);

        // A diff is planted beside the set so that removal can be seen to delete it as well.
        Files.copy(file(set).toPath(), file(FileUtils.getTempDiffFileName(set)).toPath());
        clickChild(1, 0);
        mActivity.showFunctionMenu(null);
        idle();
        // Group 2 is removal, which is present now that a user set is open.
        clickGroup(2);
        assertFalse(file(set).exists() || file(FileUtils.getTempDiffFileName(set)).exists());
        assertTrue(screen() instanceof AdjustmentFragment);
        // Home shows no user sets afterwards.
        assertEquals(0, list().getExpandableListAdapter().getChildrenCount(1));
        assertEquals("Done.", message());
    }

    @Test
    public void longPressRenamesAUserSetUnlessTheNameIsEmptyOrTaken() throws IOException {
        readWorkingSet();
        String set = saveAsUserSet();
        Files.copy(file(set).toPath(), file("sets/zz.csv").toPath());
        back();

        longClickChild(1, 0);
        // The empty name leaves the file where it was.
        answer("");
        assertTrue(file(set).exists());

        longClickChild(1, 0);
        answer("zz");
        assertEquals("A file of this name exists already.", message());
        assertTrue(file(set).exists());

        longClickChild(1, 0);
        // The dialog opens with the current name, without folder or extension.
        assertEquals(FileUtils.removeFilePathAndExtension(set),
                ((EditText) dialogFragment().getDialog().findViewById(R.id.dialog_value)).getText().toString());
        answer("Mine");
        assertFalse(file(set).exists());
        assertTrue(file("sets/Mine.csv").exists());
        assertEquals("Set 1|Mine", row(1, 0));
    }

    /**
     * Saves the shown set as a user set through the function menu; gives its name.
     */
    private String saveAsUserSet() {
        mActivity.showFunctionMenu(null);
        idle();
        clickGroup(0);
        // This is the new set only while sets held no other file before the save, since the folder
        // listing gives no order.
        return "sets/" + file("sets").list()[0];
    }

    private void back() {
        mActivity.onBackPressed();
        idle();
    }

    private View childView(int group, int child) {
        // No convertView is passed, so each call inflates a fresh row from the adapter's current
        // data.
        return list().getExpandableListAdapter().getChildView(group, child, false, null, list());
    }

    /**
     * The row's shown texts, joined by "|".
     */
    private String row(int group, int child) {
        ViewGroup view = (ViewGroup) childView(group, child);
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every child of the row is assumed to be a TextView. Blank texts are skipped, so
            // hidden or empty cells add no separator.
            String text = ((TextView) view.getChildAt(i)).getText().toString().trim();
            if (!text.isEmpty()) {
                // For example, "Switch point 1", "5.00 bar" and an empty file-name text give
                // "Switch point 1|5.00 bar".
                row.append(row.length() > 0 ? "|" : "").append(text);
            }
        }
        return row.toString();
    }

    /**
     * A stored set, read as the app reads it, keyed by parameter names.
     */
    private static Map<String, String> stored(String name) {
        return CSVUtils.readAndParse(app(), name, false);
    }
}
