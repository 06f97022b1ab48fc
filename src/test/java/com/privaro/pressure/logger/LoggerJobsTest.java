/*
 * Drives the logger screens through the activity and checks the rows, charts and files they build
 * from the tag's log. readLiveLog opens the live data and reads the tag through the function menu;
 * afterwards log.csv holds the read, and tests copy or edit that text into logs/ to make saved
 * logs. Rows are compared as three texts (label, value, file name), and charts as the y values of
 * their first data set. Sample times are checked against the DOWNLOADED line of log.csv, parsed
 * with the app's own date format.
 */
package com.privaro.pressure.logger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.privaro.pressure.AppTestBase;
import com.privaro.pressure.R;
import com.privaro.pressure.base.ui.ChangeNameDialog;
import com.privaro.pressure.base.ui.ChangeValueDialog;
import com.privaro.pressure.logger.data.LoggerDataFragment;
import com.privaro.pressure.logger.main.LoggerFragment;
import com.privaro.pressure.stubs.ShadowNfcV;
import com.privaro.pressure.util.DateUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logger screens: home, the data screen with its chart, the function menu and the sample rate
 * row. The tag image holds 20 samples of 0..10 bar, one second apart.
 */
public class LoggerJobsTest extends AppTestBase {

    /**
     * Opens the function menu and lets it settle before its groups are clicked by index.
     */
    private void openFunctions() {
        mActivity.showFunctionMenu(null);
        idle();
    }

    /**
     * Reads the tag as a user does: live data, function menu, read, tag held. Ends on the live data.
     */
    private void readLiveLog() {
        // Group 0 of home is the live log, and group 0 of its menu is read.
        openLogger();
        clickGroup(0);
        openFunctions();
        clickGroup(0);
        holdTag();
    }

    /**
     * The texts of a list row as drawn: label, value, file name.
     */
    private String[] row(int group, int child) {
        View v = list().getExpandableListAdapter().getChildView(group, child, false, null, list());
        // A cell with no text reads as "", so every row compares as a fixed three-element array.
        int[] ids = {R.id.text_view_item, R.id.text_view_item_value, R.id.text_view_medium};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) v.findViewById(ids[i])).getText().toString().trim();
        }
        return texts;
    }

    private LineChart chart(int id) {
        return screen().getView().findViewById(id);
    }

    private float[] values(int chartId) {
        // This needs chart data to be set; the empty-log test checks getData for null instead of
        // calling this.
        List<Entry> entries = chart(chartId).getData().getDataSetByIndex(0).getYVals();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getVal();
        }
        return values;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(String name, String text) throws IOException {
        // Parent folders are made first, so logs/ exists before the first saved log is written.
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Saved logs are listed as Log 1 and Log 2 with their file names. Opening one shows its own
     * serial, while group 0 still shows the live log's serial.
     */
    @Test
    public void homeOpensTheLiveLogAndListsTheSavedLogs() throws IOException {
        readLiveLog();
        String live = read(file("log.csv"));
        // a.csv differs from the live log only in its EEPROM serial, so the data screen shows
        // which file it opened.
        write("logs/a.csv", live.replace("EEPROM,2310457", "EEPROM,1234567"));
        write("logs/b.csv", live);
        mActivity.onBackPressed();
        idle();

        assertTrue(screen() instanceof LoggerFragment);
        assertEquals(2, list().getExpandableListAdapter().getChildrenCount(1));
        assertArrayEquals(new String[]{"Log 1", "", "a"}, row(1, 0));
        assertArrayEquals(new String[]{"Log 2", "", "b"}, row(1, 1));

        clickChild(1, 0);
        assertTrue(screen() instanceof LoggerDataFragment);
        assertEquals("a", mActivity.getSupportActionBar().getTitle());
        // The seven-digit serial is shown split into four and three digits.
        assertArrayEquals(new String[]{"Serial number", "1234-567", ""}, row(0, 0));

        mActivity.onBackPressed();
        idle();
        clickGroup(0);
        assertArrayEquals(new String[]{"Serial number", "2310-457", ""}, row(0, 0));
    }

    @Test
    public void dataScreenShowsTheLogAsRowsAndChartInTheDeviceUnit() throws Exception {
        ShadowNfcV.writeBlock(3, new byte[]{0, 0, 0, 3}); // UNI 3: the device shows psi
        readLiveLog();
        Matcher m = Pattern.compile("DOWNLOADED,(.*)").matcher(read(file("log.csv")));
        assertTrue(m.find());
        // The download time in milliseconds anchors every sample time below.
        long downloaded = DateUtils.getDateFormat().parse(m.group(1)).getTime();

        assertArrayEquals(new String[]{"Serial number", "2310-457", ""}, row(0, 0));
        assertArrayEquals(new String[]{"Unit", "psi", ""}, row(0, 5));
        // Two rows come before the 20 samples, so the samples are children 2 to 21.
        assertEquals(2 + 20, list().getExpandableListAdapter().getChildrenCount(1));
        assertArrayEquals(new String[]{"Sample rate", "1.0 s", ""}, row(1, 0));
        // each sample under its time: the last at the download, one second (STIM 10) apart
        assertArrayEquals(new String[]{"29.0 psi", DateUtils.getDateFormat().format(downloaded - 19000), ""}, row(1, 2));
        // The last sample, child 21, carries exactly the DOWNLOADED text.
        assertArrayEquals(new String[]{"45.0 psi", m.group(1), ""}, row(1, 21));

        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.chart_container).getVisibility());
        assertTrue(screenTexts().containsAll(Arrays.asList("2310-457", "Unit: psi")));
        // The chart's first and last points equal the first and last rows, 29.0 and 45.0 psi; the
        // zero delta demands the same rounding as the rows.
        assertArrayEquals(new float[]{29.0f, 37.7f, 49.3f, 62.3f, 73.9f, 84.1f, 94.3f, 104.4f, 111.7f, 117.4f,
                120.3f, 116.0f, 107.3f, 98.6f, 88.4f, 76.8f, 66.7f, 58.0f, 50.8f, 45.0f}, values(R.id.data_chart), 0f);
        // SP1 from bit 14, SP2 from bit 15
        assertArrayEquals(new float[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0}, values(R.id.sp1_chart), 0f);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0}, values(R.id.sp2_chart), 0f);
    }

    @Test
    public void aLongLogAtTheSlowestRateEndsAtTheDownload() throws Exception {
        ShadowNfcV.writeBlock(9, new byte[]{0x07, (byte) 0xD0, 0x7F, (byte) 0xFF}); // STIM 32767: 3276.7 s
        // Each written block holds two samples; block 600 then ends the log.
        for (int block = 266; block < 600; block++) { // 687 samples in all
            ShadowNfcV.writeBlock(block, new byte[]{0x13, (byte) 0xD7, 0x13, (byte) 0xD7});
        }
        ShadowNfcV.writeBlock(600, new byte[]{(byte) 0x80, 0, 0, 0});
        readLiveLog();
        Matcher m = Pattern.compile("DOWNLOADED,(.*)").matcher(read(file("log.csv")));
        assertTrue(m.find());
        long downloaded = DateUtils.getDateFormat().parse(m.group(1)).getTime();

        // Two rows plus 687 samples.
        assertEquals(2 + 687, list().getExpandableListAdapter().getChildrenCount(1));
        // 686 intervals of 3 276 700 ms make 2 247 816 200 ms, which is beyond int's 2 147 483
        // 647. The long literal keeps the product from wrapping.
        assertEquals(DateUtils.getDateFormat().format(downloaded - 3276700L * 686), row(1, 2)[1]);
        // Child 688 is the last sample and shows the download time.
        assertEquals(m.group(1), row(1, 688)[1]);
    }

    @Test
    public void noLogOrNoSamplesShowsNoChartData() throws IOException {
        String noData = app().getString(R.string.logger_chart_no_data);
        openLogger();
        clickGroup(0);
        assertNull(chart(R.id.data_chart).getData());
        assertEquals(noData, chart(R.id.data_chart).getNoDataText());

        // a tag whose log is empty: the end marker comes first
        ShadowNfcV.writeBlock(256, new byte[]{0, 0, (byte) 0x80, 0});
        openFunctions();
        clickGroup(0);
        holdTag();
        // The read did happen: log.csv has the parameters, such as STIM 10, just no samples.
        assertTrue(read(file("log.csv")).contains("STIM,10"));
        assertNull(chart(R.id.data_chart).getData());
        assertEquals(noData, chart(R.id.data_chart).getNoDataText());
    }

    @Test
    public void saveKeepsTheLiveLogUnderTheDate() throws IOException {
        readLiveLog();
        openFunctions();
        clickGroup(1);

        String[] saved = file("logs").list();
        assertEquals(1, saved.length);
        // saved[0] is the failure message, so a name that does not match the pattern is printed.
        assertTrue(saved[0], saved[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"));
        assertEquals(read(file("log.csv")), read(file("logs/" + saved[0])));
        assertEquals("Done.", message());
        assertTrue(screen() instanceof LoggerDataFragment);
    }

    @Test
    public void sendSharesAnExportCopyInTheDeviceUnitAndDeletesItWhenTheChooserReturns() throws IOException {
        ShadowNfcV.writeBlock(3, new byte[]{0, 0, 0, 3}); // UNI 3: psi, as the data screen shows it
        readLiveLog();
        openFunctions();
        clickGroup(2);

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privaro.pressure.fileProvider", uri.getAuthority());
        // The export name begins with the serial followed by a space.
        assertTrue(uri.getLastPathSegment().startsWith("2310-457 "));
        // Read permission is granted on the URI so that the receiving app can open the file.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the export text: parameters, a header row, each sample in the device unit with its two bits
        String text = read(file("export/" + uri.getLastPathSegment()));
        assertTrue(text, text.contains("Serial number,2310-457\n"));
        // Worked against the chart arrays: the first sample, 29.0 psi, has both bits 0; the fifth,
        // 73.9, has SP1 set; the ninth, 111.7, has both set.
        assertTrue(text, text.contains("STIM,1.0s\n,Value,SP1,SP2\nSAMPLE,29.0,0,0\n"));
        assertTrue(text, text.contains("SAMPLE,73.9,1,0\n") && text.contains("SAMPLE,111.7,1,1\n"));

        // Returning from the chooser empties export/ and leaves the data screen in place.
        screen().onActivityResult(2000, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, file("export").list().length);
        assertTrue(screen() instanceof LoggerDataFragment);
    }

    @Test
    public void exportCopiesTheLogToTheChosenDocument() throws IOException {
        readLiveLog();
        openFunctions();
        clickGroup(3);

        Intent create = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("text/csv", create.getType());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));

        Uri target = Uri.parse("content://com.android.externalstorage.documents/document/log.csv");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The resolver shadow hands this stream to the app for the target URI, so the bytes
        // written can be compared.
        shadowOf(mActivity.getContentResolver()).registerOutputStream(target, out);
        screen().onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(target));
        idle();
        assertEquals(read(file("log.csv")), out.toString("UTF-8"));
        assertEquals("Done.", message());
        assertTrue(screen() instanceof LoggerDataFragment);
    }

    @Test
    public void removeDeletesASavedLogAndGoesHome() throws IOException {
        readLiveLog();
        write("logs/a.csv", read(file("log.csv")));
        mActivity.onBackPressed();
        idle();
        clickChild(1, 0);
        openFunctions();
        // On a saved log, group 2 of the menu is removal; on the live log the same position is
        // send.
        clickGroup(2);

        assertFalse(file("logs/a.csv").exists());
        assertTrue(screen() instanceof LoggerFragment);
        assertEquals(0, list().getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void longPressRenamesASavedLog() throws IOException {
        write("logs/a.csv", "SAMPLE,1\n");
        openLogger();
        longClickChild(1, 0);
        assertTrue(dialogFragment() instanceof ChangeNameDialog);
        answer("b");

        // Only b.csv remains, so the rename moved the file rather than copying it.
        assertArrayEquals(new String[]{"b.csv"}, file("logs").list());
        assertArrayEquals(new String[]{"Log 1", "", "b"}, row(1, 0));
    }

    @Test
    public void sampleRateRowOffersAChangeAndRejectsAnInvalidRate() {
        readLiveLog();
        // Child 0 of group 1 is the sample rate row on the data screen.
        clickChild(1, 0);

        assertTrue(dialogFragment() instanceof ChangeValueDialog);
        assertEquals("1.0", ((EditText) dialogFragment().getDialog().findViewById(R.id.dialog_value)).getText().toString());
        answer("1000");
        assertEquals(app().getString(R.string.message_invalid_parameter), message());
    }
}
