/*
 * Stand-in for the NFC tag (a device): Robolectric has no NfcV, so this shadow answers the
 * ISO/IEC 15693-3 extended commands the app sends (Extended Get System Info 0x3B, Extended Read
 * Single Block 0x30, Extended Read Multiple Blocks 0x33, Extended Write Single Block 0x31; 2-byte
 * block numbers and counts, least significant byte first, the count as blocks - 1) from a memory
 * of 2048 blocks of 4 bytes. The memory is loaded from stubs/tag-memory.txt, changed by writes and
 * reloaded between tests. Unknown commands and blocks get an error reply (0x01 and an error code).
 * One tag is in the field; a test can take it away, and read or write its memory to check.
 */
package com.privaro.pressure.stubs;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {
    public static final int BLOCKS = 2048;
    public static final int BLOCK_SIZE = 4;
    public static final File IMAGE = new File("stubs/tag-memory.txt");
    /**
     * UID, least significant byte first as Tag.getId() gives it: E0 (ISO 15693), manufacturer 02,
     * and a serial whose low half is the silicon id in the image.
     */
    public static final byte[] UID = {0x4D, 0x3C, 0x2B, 0x1A, 0x31, 0x60, 0x02, (byte) 0xE0};
    private static final int MAX_TRANSCEIVE_LENGTH = 253;
    private static final int IC_REFERENCE = 0x01;
    private static final byte ERROR_NOT_SUPPORTED = 0x01;
    private static final byte ERROR_FORMAT = 0x02;
    private static final byte ERROR_BLOCK_NOT_AVAILABLE = 0x10;

    private static volatile byte[] sMemory;
    private static volatile boolean sInField;
    private static volatile Object sTest;

    @RealObject
    private NfcV mRealNfcV;

    /**
     * A tag as the NFC service hands it to the app with ACTION_TAG_DISCOVERED.
     */
    public static Tag createTag() {
        check();
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        return Tag.createMockTag(UID, new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 0L);
    }

    /**
     * False takes the tag away: connect and transceive then throw TagLostException.
     */
    public static void setInField(boolean inField) {
        check();
        sInField = inField;
    }

    public static byte[] readBlock(int block) {
        check();
        return Arrays.copyOfRange(sMemory, block * BLOCK_SIZE, (block + 1) * BLOCK_SIZE);
    }

    public static void writeBlock(int block, byte[] data) {
        check();
        System.arraycopy(data, 0, sMemory, block * BLOCK_SIZE, BLOCK_SIZE);
    }

    @Resetter
    public static void reset() {
        sMemory = load();
        sInField = true;
    }

    /**
     * Robolectric runs @Resetter methods only for shadows it has a generated ShadowProvider for, so
     * the image is also reloaded when a new test (a new application) first uses the tag.
     */
    private static void check() {
        if (sTest != RuntimeEnvironment.getApplication()) {
            sTest = RuntimeEnvironment.getApplication();
            reset();
        }
    }

    /**
     * Lines "BLOCK: HEX" (decimal block number, 4 bytes in hex); "#" starts a comment.
     */
    private static byte[] load() {
        byte[] memory = new byte[BLOCKS * BLOCK_SIZE];
        try {
            for (String line : Files.readAllLines(IMAGE.toPath(), StandardCharsets.UTF_8)) {
                line = line.replaceAll("#.*", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split(":");
                String hex = parts[1].replaceAll("\\s", "");
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    memory[Integer.parseInt(parts[0].trim()) * BLOCK_SIZE + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return memory;
    }

    /**
     * Connection state is kept by Robolectric's ShadowBasicTagTechnology (NfcV's connect, close
     * and isConnected call its superclass).
     */
    @Override
    @Implementation
    protected void connect() throws IOException {
        check();
        if (!sInField) {
            throw new TagLostException("Tag was lost.");
        }
        super.connect();
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        // This value is fixed here; on a device, NfcV asks the NFC service for it.
        return MAX_TRANSCEIVE_LENGTH;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        if (!sInField) {
            throw new TagLostException("Tag was lost.");
        }
        if (data.length > MAX_TRANSCEIVE_LENGTH) {
            throw new IOException("Transceive length exceeds supported maximum");
        }
        if (data.length < 2) {
            return error(ERROR_FORMAT);
        }
        // Only the command code is read, and the request flags in data[0] are ignored. An
        // addressed request, with the UID after the command code, fails the length checks below
        // with a format error, and the option flag adds no block security status byte to read
        // replies, where an ISO/IEC 15693 tag honours both flags.
        switch (data[1]) {
            case 0x3B: {
                // Extended Get System Info: the fields asked for of DSFID, AFI, memory size, IC reference
                int info = data.length > 2 ? data[2] & 0x0F : 0;
                byte[] reply = new byte[10 + Integer.bitCount(info) + ((info & 0x04) != 0 ? 2 : 0)];
                reply[1] = (byte) info;
                System.arraycopy(mRealNfcV.getTag().getId(), 0, reply, 2, 8);
                int pos = 10;
                if ((info & 0x01) != 0) {
                    reply[pos++] = mRealNfcV.getDsfId();
                }
                if ((info & 0x02) != 0) {
                    reply[pos++] = 0; // AFI
                }
                if ((info & 0x04) != 0) {
                    reply[pos++] = (byte) (BLOCKS - 1);
                    reply[pos++] = (byte) ((BLOCKS - 1) >> 8);
                    reply[pos++] = BLOCK_SIZE - 1;
                }
                if ((info & 0x08) != 0) {
                    reply[pos] = IC_REFERENCE;
                }
                return reply;
            }
            case 0x30:
                return data.length == 4 ? read(address(data, 2), 1) : error(ERROR_FORMAT);
            case 0x33:
                return data.length == 6 ? read(address(data, 2), address(data, 4) + 1) : error(ERROR_FORMAT);
            case 0x31: {
                if (data.length != 4 + BLOCK_SIZE) {
                    return error(ERROR_FORMAT);
                }
                int block = address(data, 2);
                if (block >= BLOCKS) {
                    return error(ERROR_BLOCK_NOT_AVAILABLE);
                }
                writeBlock(block, Arrays.copyOfRange(data, 4, 4 + BLOCK_SIZE));
                return new byte[]{0};
            }
            default:
                return error(ERROR_NOT_SUPPORTED);
        }
    }

    private static byte[] read(int first, int count) {
        if (first + count > BLOCKS) {
            return error(ERROR_BLOCK_NOT_AVAILABLE);
        }
        byte[] reply = new byte[1 + count * BLOCK_SIZE];
        System.arraycopy(sMemory, first * BLOCK_SIZE, reply, 1, count * BLOCK_SIZE);
        return reply;
    }

    private static int address(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static byte[] error(byte code) {
        return new byte[]{0x01, code};
    }
}
