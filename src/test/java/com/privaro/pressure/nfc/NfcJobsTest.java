/*
 * Runs the app's NFC jobs end to end under Robolectric against the ShadowNfcV tag. Each test
 * queues an operation from the screens (a readout, a write, a logger readout or a sample-rate
 * edit). holdTag then presents the tag, and the test checks the message shown, the files left in
 * app storage and the tag's memory blocks read back through ShadowNfcV. Tag state is set up
 * beforehand by writing blocks directly: block 10 for an access code, block 2042 for the serial
 * and block 6 for the range end point. This lets each of the app's checks be made to pass or fail.
 * Writes compare the tag with a set read earlier, so those tests begin with readWorkingSet.
 */
package com.privaro.pressure.nfc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.privaro.pressure.AppTestBase;
import com.privaro.pressure.R;
import com.privaro.pressure.logger.data.LoggerDataFragment;
import com.privaro.pressure.stubs.ShadowNfcV;

import org.junit.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NfcJobsTest extends AppTestBase {
    /**
     * Block 32 as the tag holds it before any write: switch point 1 is 500 in the first two bytes,
     * which the list shows as 5.00 bar, and RP1 is 450 in the last two.
     */
    private static final byte[] SP1_RP1 = {0x01, (byte) 0xF4, 0x01, (byte) 0xC2};
    /** SP1 600 (6.00 bar) in the LO half, RP1 450 kept in the HI half. */
    private static final byte[] SP1_600_RP1 = {0x02, 0x58, 0x01, (byte) 0xC2};
    /**
     * Block 9 before a sample-rate write: EPI 2000 in the first two bytes and STIM 10 in the last
     * two, laid out like the value expected at the end of the sample-rate test.
     */
    private static final byte[] STIM_10 = {0x07, (byte) 0xD0, 0x00, 0x0A};
    /**
     * Written to block 10, it makes writes ask for an access code; 0x04D2 is 1234, the answer the
     * tests accept.
     */
    private static final byte[] CODE_1234 = {0x04, (byte) 0xD2, 0, 0};
    /**
     * Written back to block 2042 to make the tag the device that the readout saw again.
     */
    private static final byte[] SERIAL = {0x1A, 0x2B, 0x3C, 0x4D};
    /**
     * Differs from SERIAL only in its last byte, which is enough for a write to treat the tag as
     * another device.
     */
    private static final byte[] OTHER_SERIAL = {0x1A, 0x2B, 0x3C, 0x4E};

    @Test
    public void tagRunsTheQueuedOperationAndCancelDropsIt() {
        acceptLicense();
        start();
        clickGroup(0);
        click(R.id.button_readout);
        AlertDialog hold = (AlertDialog) latestDialog();
        assertTrue(hold.isShowing());
        // Cancelling the hold dialog drops the queued readout, so the tag held next is only noted
        // and not read.
        hold.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        holdTag();

        // The tag is still taken as the current one and the 500 ms vibration still fires, but no
        // readout ran: there is no main.csv and no message.
        assertArrayEquals(ShadowNfcV.UID, app().getCurrentTag().getId());
        assertEquals(500L, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(file("main.csv").exists());
        assertNull(message());

        // A readout queued again runs on the next tag and writes main.csv.
        click(R.id.button_readout);
        holdTag();
        assertFalse(hold.isShowing());
        assertTrue(file("main.csv").isFile());
    }

    @Test
    public void readoutSavesTheWorkingSetAndShowsItsValues() {
        readWorkingSet();

        assertEquals(mActivity.getString(R.string.code_succeed), message());
        assertTrue(file("main.csv").isFile());
        // Both values come from the tag's blocks; switch point 1 is 500 in hundredths of a bar, so
        // it is shown as 5.00 bar.
        assertEquals("439041101", shown("Silicon ID"));
        assertEquals("5.00 bar", shown("Switch point 1"));
    }

    @Test
    public void readoutWithLogSavesTheSamples() throws Exception {
        openLogger();
        clickGroup(0);
        // On the logger, the toolbar's functions screen lists actions as groups, and its first
        // group queues the readout with log.
        functions();
        clickGroup(0);
        holdTag();

        assertEquals(mActivity.getString(R.string.code_succeed), message());
        List<String> log = Files.readAllLines(file("log.csv").toPath());
        // Each sample is a SAMPLE line of log.csv; this tag yields 20 of them, one of them 3277,
        // and the log also gets a DOWNLOADED line.
        assertEquals(20, log.stream().filter(l -> l.startsWith("SAMPLE,")).count());
        assertTrue(log.contains("SAMPLE,3277"));
        assertTrue(log.stream().anyMatch(l -> l.startsWith("DOWNLOADED,")));
        // The log readout also saves the working set and leaves the logger data screen showing.
        assertTrue(file("main.csv").isFile());
        assertTrue(screen() instanceof LoggerDataFragment);
    }

    @Test
    public void writeSendsTheSetWithItsPendingEdit() {
        readWorkingSet();
        // Switch point 1 is row 0 of group 1; entering 6 bar stays a pending edit until the write.
        edit(1, 0, "6");
        click(R.id.button_write);
        holdTag();

        assertEquals(mActivity.getString(R.string.code_succeed), message());
        // 6 bar becomes 600 in the first half of block 32, while RP1 keeps its 450.
        assertArrayEquals(SP1_600_RP1, ShadowNfcV.readBlock(32));
    }

    @Test
    public void writeToAnotherDeviceWritesNothing() {
        readWorkingSet();
        edit(1, 0, "6");
        // The tag's serial no longer matches the one the readout saw, so the tag counts as another
        // device.
        ShadowNfcV.writeBlock(2042, OTHER_SERIAL);
        click(R.id.button_write);
        holdTag();

        assertEquals(mActivity.getString(R.string.message_invalid_device), message());
        // Block 32 is untouched, because the serial is checked before anything is written.
        assertArrayEquals(SP1_RP1, ShadowNfcV.readBlock(32));
    }

    @Test
    public void writeAsksForTheAccessCode() {
        ShadowNfcV.writeBlock(10, CODE_1234);
        readWorkingSet();
        edit(1, 0, "6");

        // With a code in block 10, a write takes two tag contacts: the first asks for the code,
        // and the second writes if the code matched.
        click(R.id.button_write);
        holdTag();
        answer("1111");
        holdTag();
        // A wrong code ends the job with its message and leaves block 32 as it was.
        assertEquals(mActivity.getString(R.string.message_invalid_access_code), message());
        assertArrayEquals(SP1_RP1, ShadowNfcV.readBlock(32));

        // The job has to be started again from the button; this time the right code lets the edit
        // reach the tag.
        click(R.id.button_write);
        holdTag();
        answer("1234");
        holdTag();
        assertEquals(mActivity.getString(R.string.code_succeed), message());
        assertArrayEquals(SP1_600_RP1, ShadowNfcV.readBlock(32));
    }

    @Test
    public void userSetForAnotherRangeWritesNothing() {
        readWorkingSet();
        functions();
        clickGroup(0); // save as user set
        mActivity.onBackPressed();
        idle();
        clickChild(1, 0);
        // Changing the tag's end point after the set was saved gives the tag a different range
        // from the set, so the write is refused.
        ShadowNfcV.writeBlock(6, new byte[]{0, 0, 0x01, (byte) 0xF4}); // V_EP 500
        click(R.id.button_write);
        holdTag();

        assertEquals(mActivity.getString(R.string.message_invalid_range), message());
        // Block 6 still holds what the test wrote, so the app wrote nothing to the tag.
        assertArrayEquals(new byte[]{0, 0, 0x01, (byte) 0xF4}, ShadowNfcV.readBlock(6));
    }

    @Test
    public void lostTagShowsItsMessageAndFreesTheButtons() {
        readWorkingSet();
        click(R.id.button_write);
        // The tag is out of the field when it is held, so the queued write cannot reach it.
        ShadowNfcV.setInField(false);
        holdTag();

        assertEquals(mActivity.getString(R.string.code_not_found), message());
        // After the failure both buttons are enabled again, so a new job can be started.
        assertTrue(screen().getView().findViewById(R.id.button_write).isEnabled());
        assertTrue(screen().getView().findViewById(R.id.button_readout).isEnabled());
    }

    @Test
    public void sampleRateIsWrittenAfterTheSerialAndCodeChecks() {
        ShadowNfcV.writeBlock(10, CODE_1234);
        openLogger();
        clickGroup(0);
        // The logger readout comes first, so the later sample-rate writes have a device to be
        // checked against.
        click(R.id.button_readout);
        holdTag();

        ShadowNfcV.writeBlock(2042, OTHER_SERIAL);
        // Entering a sample rate queues its write at once, with no button, so the tag is held
        // right after the edit.
        edit(1, 0, "2.5");
        holdTag();
        // The wrong serial stops the job before the code is asked for: a single hold gives the
        // message, and block 9 keeps STIM 10.
        assertEquals(mActivity.getString(R.string.message_invalid_device), message());
        assertArrayEquals(STIM_10, ShadowNfcV.readBlock(9));

        ShadowNfcV.writeBlock(2042, SERIAL);
        // With the serial matching again, the code prompt follows the first hold and the write
        // follows the second; the 2.5 entered becomes STIM 25 (0x19).
        edit(1, 0, "2.5");
        holdTag();
        answer("1234");
        holdTag();
        assertEquals(mActivity.getString(R.string.code_succeed), message());
        // EPI 2000 stays, STIM 25
        assertArrayEquals(new byte[]{0x07, (byte) 0xD0, 0x00, 0x19}, ShadowNfcV.readBlock(9));
    }

    @Test
    public void nfcOffAlertOpensTheNfcSettings() {
        setNfcEnabled(false);
        start();
        // With NFC disabled, start leaves the NFC alert as the newest dialog.
        AlertDialog alert = (AlertDialog) latestDialog();

        assertEquals(mActivity.getString(R.string.alert_nfc_disabled_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Its positive button starts the system NFC settings screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    /**
     * Taps the toolbar's function action.
     */
    private void functions() {
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_functions).getActionView().performClick();
        // idle runs the posted work, so the screen that the action opens is in place for the next
        // click.
        idle();
    }

    /**
     * Taps a row and answers its value dialog with OK.
     */
    private void edit(int group, int child, String value) {
        clickChild(group, child);
        answer(value);
    }

    /**
     * The value the list shows beside the row labelled label.
     */
    private String shown(String label) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child row is built fresh from the adapter with no recycled view, so rows in
                // collapsed groups or off screen are found too.
                View row = adapter.getChildView(g, c, false, null, list());
                if (label.equals(((TextView) row.findViewById(R.id.text_view_item)).getText().toString())) {
                    // Trimmed so that the result compares with bare text such as 5.00 bar.
                    return ((TextView) row.findViewById(R.id.text_view_item_value)).getText().toString().trim();
                }
            }
        }
        // No row has that label, so the caller's assertEquals fails and shows null.
        return null;
    }
}
