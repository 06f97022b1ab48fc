/*
 * Exercises the NFC command layer and the upload task against the shadowed NfcV tag, with the
 * application itself as the NfcDeviceHolder that records tag facts. setUp makes a fresh tag
 * current on the holder and routes RxJava's io scheduler to immediate, so the upload runs on the
 * test thread. tearDown resets the hooks so no later test inherits them. Replies are checked byte
 * for byte against the blocks the shadow holds.
 */
package com.privaro.pressure.nfc;

import android.nfc.Tag;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.nfc.write.NFCDataUploadTask;
import com.privaro.pressure.stubs.ShadowNfcV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds NfcDeviceHolder as the application and installs ShadowNfcV, so NfcV calls
 * reach the in-memory tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NfcDeviceHolder.class, shadows = ShadowNfcV.class)
public class NFCCommandTest {

    private NfcDeviceHolder mHolder;
    private Tag mTag;

    @Before
    public void setUp() {
        mHolder = (NfcDeviceHolder) RuntimeEnvironment.getApplication();
        mTag = ShadowNfcV.createTag();
        mHolder.setCurrentTag(mTag);
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    @Test
    public void systemInfoIsFramedAndDecoded() {
        // The reply starts with status 0, and bytes 2 to 9 copy the tag id.
        byte[] reply = NFCCommand.getSystemInfo(mTag, mHolder);

        assertEquals(0, reply[0]);
        assertArrayEquals(mTag.getId(), Arrays.copyOfRange(reply, 2, 10));
        // Decoding fills the holder's memory size and multiple-read flag. A two-byte reply or null
        // decodes to false rather than throwing.
        assertTrue(NFCCommand.decodeSystemInfoResponse(reply, mHolder));
        assertEquals("07 FF", mHolder.getMemorySize());
        assertTrue(mHolder.isMultipleReadSupported());
        assertFalse(NFCCommand.decodeSystemInfoResponse(new byte[]{0x01, 0x0F}, mHolder));
        assertFalse(NFCCommand.decodeSystemInfoResponse(null, mHolder));
    }

    @Test
    public void readAcrossChunksGivesStatusAndEveryBlock() {
        // blocks 16..55: one command of 32 blocks and one of 8
        byte[] multiple = NFCCommand.readMultipleBlocksCustom2(mTag, new byte[]{0, 16}, new byte[]{0, 40}, mHolder);
        // Single-block reads over the same range must give an identical framed buffer.
        byte[] single = NFCCommand.readSeveralSingleBlocksNbBlocks(mTag, new byte[]{0, 16}, new byte[]{0, 40}, mHolder);

        // One status byte, then 4 bytes per block: 1 + 40 * 4 = 161.
        assertEquals(1 + 40 * 4, multiple.length);
        assertEquals(0, multiple[0]);
        for (int block = 16; block < 56; block++) {
            // Block b starts at byte 1 + (b - 16) * 4; for example, block 32 occupies bytes 65 to
            // 68.
            assertArrayEquals(ShadowNfcV.readBlock(block), Arrays.copyOfRange(multiple, 1 + (block - 16) * 4, 5 + (block - 16) * 4));
        }
        assertArrayEquals(multiple, single);
        // SP1 500 | RP1 450
        assertArrayEquals(new byte[]{0x01, (byte) 0xF4, 0x01, (byte) 0xC2}, Arrays.copyOfRange(multiple, 1 + 16 * 4, 5 + 16 * 4));
    }

    @Test
    public void uploadWritesItsHalfAndKeepsTheOther() {
        HashMap<String, String> values = new HashMap<>();
        values.put(MemoryMap.Parameters.STIM.name(), "25");
        values.put(MemoryMap.Parameters.SERIAL0_SILICONID.name(), "1");
        Listener listener = new Listener();

        new NFCDataUploadTask(mHolder, listener).execute(values);
        // The listener is called through the main looper, so the looper is idled before the result
        // is read.
        shadowOf(getMainLooper()).idle();

        assertEquals(Integer.valueOf(0), listener.result);
        // EPI 2000 stays, STIM 25; the factory serial is not written
        assertArrayEquals(new byte[]{0x07, (byte) 0xD0, 0x00, 0x19}, ShadowNfcV.readBlock(9));
        // Block 2042 still holds its earlier bytes.
        assertArrayEquals(new byte[]{0x1A, 0x2B, 0x3C, 0x4D}, ShadowNfcV.readBlock(2042));
    }

    /**
     * Result 0 for success, else the error code; delivered on the main looper.
     */
    private static class Listener implements NFCDataTransferListener {
        /**
         * Stays null if neither callback runs, which the equality check against 0 would catch.
         */
        Integer result;

        @Override
        public void onTransferSucceed() {
            result = 0;
        }

        @Override
        public void onTransferFailed(int errorCode) {
            result = errorCode;
        }

        @Override
        public void onReadSingleBlockCompleted(MemoryMap.Parameters parameter, Integer blockPosition) {
        }
    }
}
