/*
 * Sends ISO 15693 extended commands to a tag through NfcV and shapes the replies for the rest of
 * the app. NFCDataUploadTask calls getSystemInfo and decodeSystemInfoResponse before it reads or
 * writes, and decoding records the memory size and multiple-read support in the holder. All read
 * methods go through read, which splits a range into commands and joins the block data behind one
 * status byte. Writes and system info go through send. Each call opens and closes its own
 * connection, so no connection state is kept between calls.
 */
package com.privaro.pressure.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.privaro.pressure.NfcDeviceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ISO/IEC 15693-3 commands sent through NfcV. The memory has more than 256 blocks, so the
 * extended commands with 2-byte block numbers are used. A request is the flags byte 0x02 (high
 * data rate, not addressed), the command code, then block number and block count least significant
 * byte first, the count sent as blocks - 1. A reply is the status byte, 0x00 followed by the data,
 * or 0x01 followed by an error code. Every method returns null when the tag cannot be reached.
 */
public class NFCCommand {
    private static final byte FLAGS = 0x02;
    private static final byte EXT_READ_SINGLE_BLOCK = 0x30;
    private static final byte EXT_WRITE_SINGLE_BLOCK = 0x31;
    private static final byte EXT_READ_MULTIPLE_BLOCKS = 0x33;
    private static final byte EXT_GET_SYSTEM_INFO = 0x3B;
    /**
     * Parameter request of Extended Get System Info: DSFID, AFI, memory size and IC reference.
     */
    private static final byte SYSTEM_INFO_REQUEST = 0x0F;
    private static final int BLOCK_SIZE = 4;
    private static final int MAX_BLOCKS_PER_READ = 32;

    /**
     * Raw Extended Get System Info reply.
     */
    public static byte[] getSystemInfo(Tag tag, NfcDeviceHolder holder) {
        return send(tag, new byte[]{FLAGS, EXT_GET_SYSTEM_INFO, SYSTEM_INFO_REQUEST});
    }

    /**
     * Reply: status, info flags, UID (8 bytes), then as flagged DSFID (0x01), AFI (0x02) and the
     * memory size (0x04: last block number LSB first, block size - 1). Good when the status is 0
     * and the memory has 4-byte blocks. A tag that answers this extended command also has the
     * Extended Read Multiple Blocks command.
     */
    public static boolean decodeSystemInfoResponse(byte[] response, NfcDeviceHolder holder) {
        // Ten bytes are the status, the info flags and the 8-byte UID. A nonzero status or a
        // missing memory size flag (0x04) means the size cannot be found.
        if (response == null || response.length < 10 || response[0] != 0 || (response[1] & 0x04) == 0) {
            return false;
        }
        // The memory size field follows the UID and the optional DSFID and AFI bytes: with info
        // flags 0x07, pos is 10 + 1 + 1 = 12.
        int pos = 10 + (response[1] & 0x01) + ((response[1] >> 1) & 0x01);
        // Three size bytes are needed: the last block number low, then high, then the block size
        // minus one in its low 5 bits. A value of 0x03 there gives 4 and passes.
        if (response.length < pos + 3 || (response[pos + 2] & 0x1F) + 1 != BLOCK_SIZE) {
            return false;
        }
        // Stored high byte first, so a last block number arriving as FF 07 is kept as "07 FF".
        holder.setMemorySize(String.format("%02X %02X", response[pos + 1] & 0xFF, response[pos] & 0xFF));
        holder.setMultipleReadSupported(true);
        return true;
    }

    /**
     * Reads count blocks (1..255) from first; see read.
     */
    public static byte[] readMultipleBlocksCustom(Tag tag, byte[] first, byte count, NfcDeviceHolder holder) {
        // The count is masked to its unsigned value, so (byte) 0x80 asks for 128 blocks, not -128.
        // A count of 0 sends no command and returns only the status byte {0}.
        return read(tag, toInt(first), count & 0xFF, true);
    }

    /**
     * Like readMultipleBlocksCustom, but the block count is given as two bytes and decoded through
     * NFCDataHelper.
     */
    public static byte[] readMultipleBlocksCustom2(Tag tag, byte[] first, byte[] count, NfcDeviceHolder holder) {
        return read(tag, toInt(first), toInt(count), true);
    }

    /**
     * Same result as readMultipleBlocksCustom2, one Extended Read Single Block per block.
     */
    public static byte[] readSeveralSingleBlocksNbBlocks(Tag tag, byte[] first, byte[] count, NfcDeviceHolder holder) {
        return read(tag, toInt(first), toInt(count), false);
    }

    /**
     * Writes 4 bytes to one block. Returns the reply: {0x00} when written.
     */
    public static byte[] writeSingleBlock(Tag tag, byte[] block, byte[] data, NfcDeviceHolder holder) {
        // Only the low 16 bits of the decoded block number are sent, and data must hold at least 4
        // bytes.
        int address = toInt(block);
        return send(tag, new byte[]{FLAGS, EXT_WRITE_SINGLE_BLOCK, (byte) address, (byte) (address >> 8),
                data[0], data[1], data[2], data[3]});
    }

    /**
     * Status byte 0 and the data of every block asked for, in commands of at most 32 blocks that
     * fit the transceive limit. The first error reply is returned as it is.
     */
    private static byte[] read(Tag tag, int first, int count, boolean multiple) {
        // NfcV.get returns null for a tag without NfcV technology, which is treated as
        // unreachable, the same as a missing tag.
        NfcV nfcV = tag == null ? null : NfcV.get(tag);
        if (nfcV == null) {
            return null;
        }
        try {
            nfcV.connect();
            // A multiple read asks for at most 32 blocks, and no more than fit in the transceive
            // limit after the status byte. With a limit of 253, (253 - 1) / 4 = 63, so 32 is used.
            // Single reads step one block at a time.
            int step = multiple ? Math.min(MAX_BLOCKS_PER_READ, (nfcV.getMaxTransceiveLength() - 1) / BLOCK_SIZE) : 1;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // The leading 0 is the success status, so the joined result has the same shape as a
            // single reply: status, then data.
            result.write(0);
            for (int block = first; block < first + count; block += step) {
                // The last command is cut down to the blocks left: 70 blocks from block 0 with a
                // step of 32 give commands of 32, 32 and 6 blocks.
                int n = Math.min(step, first + count - block);
                byte[] reply = nfcV.transceive(multiple
                        ? new byte[]{FLAGS, EXT_READ_MULTIPLE_BLOCKS, (byte) block, (byte) (block >> 8), (byte) (n - 1), (byte) ((n - 1) >> 8)}
                        : new byte[]{FLAGS, EXT_READ_SINGLE_BLOCK, (byte) block, (byte) (block >> 8)});
                // An error reply is returned unchanged and replaces the data read so far, so
                // callers see its status and error code.
                if (reply.length > 0 && reply[0] != 0) {
                    return reply;
                }
                // A reply of the wrong length, an empty one included, is treated like a lost tag.
                if (reply.length != 1 + n * BLOCK_SIZE) {
                    return null;
                }
                // Skips the status byte of each reply and keeps only the block data.
                result.write(reply, 1, n * BLOCK_SIZE);
            }
            return result.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Closed on every path, early returns included, so the next call can connect again.
            close(nfcV);
        }
    }

    private static byte[] send(Tag tag, byte[] command) {
        NfcV nfcV = tag == null ? null : NfcV.get(tag);
        if (nfcV == null) {
            return null;
        }
        try {
            nfcV.connect();
            byte[] reply = nfcV.transceive(command);
            // An empty reply becomes null, so callers can always read reply[0] of a non-null
            // result.
            return reply.length == 0 ? null : reply;
        } catch (IOException e) {
            return null;
        } finally {
            close(nfcV);
        }
    }

    /**
     * A failing close is ignored, because the result is already decided.
     */
    private static void close(NfcV nfcV) {
        try {
            nfcV.close();
        } catch (IOException ignored) {
        }
    }

    private static int toInt(byte[] bytes) {
        return NFCDataHelper.Convert2bytesHexaFormatToUInt(bytes);
    }
}
