/*
 * Writes edited parameter values to the current tag in the background and reports a result code to
 * the listener on the main thread. write first checks the tag with Extended Get System Info. It
 * then reads each affected 4-byte block once and places every parameter in its copy, so parameters
 * that share a block are merged. Finally it writes each changed block once, in ascending address
 * order. Every read and write goes through retry, so a tag that is briefly out of range gets
 * several tries.
 */
package com.privaro.pressure.nfc.write;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.nfc.NFCCommand;
import com.privaro.pressure.nfc.NFCDataHelper;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.nfc.NFCError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Writes parameter values to the tag. Keys are MemoryMap.Parameters names and values the raw
 * integers that NFCDataHelper.parseParameters reads, each stored as a big-endian 16-bit word in
 * its half of its block 0 address. Each block is read first so that its other half stays.
 */
public class NFCDataUploadTask {

    /**
     * Number of tries for each read or write. A reply is accepted as soon as its status byte is 0.
     */
    private static final int ATTEMPTS = 6;

    private final NfcDeviceHolder mDeviceHolder;
    private final NFCDataTransferListener mListener;

    public NFCDataUploadTask(NfcDeviceHolder holder, NFCDataTransferListener listener) {
        mDeviceHolder = holder;
        mListener = listener;
    }

    /**
     * Writes on the io scheduler and reports on the main thread; an exception, such as a value
     * that is not an integer, is reported as ERROR_IO_OPERATION.
     */
    public void execute(final HashMap<String, String> data) {
        Single.create(new Single.OnSubscribe<Integer>() {
            @Override
            public void call(SingleSubscriber<? super Integer> singleSubscriber) {
                singleSubscriber.onSuccess(write(data));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        handleResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        handleResult(NFCError.ERROR_IO_OPERATION);
                    }
                });
    }

    /**
     * Returns 0 when written. Factory data (SECTOR_64), and keys that are no parameter field (the
     * markers, the log, DOWNLOADED), are not written.
     */
    private int write(HashMap<String, String> data) {
        // System info also records the memory size and multiple-read support in the holder. A tag
        // that fails it is reported as not found before anything is read.
        byte[] systemInfo = NFCCommand.getSystemInfo(mDeviceHolder.getCurrentTag(), mDeviceHolder);
        if (!NFCCommand.decodeSystemInfoResponse(systemInfo, mDeviceHolder)) {
            return NFCError.ERROR_NOT_FOUND;
        }
        // Keyed by block address, so two parameters in one block share one copy; the sorting makes
        // blocks get written in address order.
        TreeMap<Integer, byte[]> blocks = new TreeMap<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Names with no MemoryMap entry give null and are skipped, like values that are null
            // and the excluded sectors.
            MemoryMap.Parameters param = MemoryMap.getKeyByName(entry.getKey());
            if (param == null || entry.getValue() == null || param.getSectorNum() == MemoryMap.SectorNum.SECTOR_64
                    || param.getSectorNum() == MemoryMap.SectorNum.UNKNOWN) {
                continue;
            }
            // A value that is not a number throws here, during the gathering loop, so no block has
            // been written yet.
            byte[] value = NFCDataHelper.ConvertIntTo2bytesHexaFormat(Integer.parseInt(entry.getValue().trim()));
            int address = param.getParamAddress(0);
            byte[] block = blocks.get(address);
            if (block == null) {
                // Each block is read only the first time one of its parameters is met.
                byte[] reply = retry(() -> NFCCommand.readMultipleBlocksCustom2(mDeviceHolder.getCurrentTag(),
                        NFCDataHelper.ConvertIntTo2bytesHexaFormat(address), NFCDataHelper.ConvertIntTo2bytesHexaFormat(1), mDeviceHolder));
                // An error status after all tries ends the upload before any block is written.
                if (reply == null || reply[0] != 0) {
                    return NFCError.ERROR_LOST_CONNECTION;
                }
                // Keeps the 4 data bytes after the status byte. This copy is edited and written
                // back whole.
                block = Arrays.copyOfRange(reply, 1, 5);
                blocks.put(address, block);
            }
            // A LO parameter fills bytes 0 and 1 of the block and a HI one bytes 2 and 3, so in
            // block AA BB CC DD a HI value changes only CC DD.
            int offset = param.getPosition() == MemoryMap.Parameter16BitsPosition.LO ? 0 : 2;
            block[offset] = value[0];
            block[offset + 1] = value[1];
        }
        // Nothing writable was given, so the tag is left untouched.
        if (blocks.isEmpty()) {
            return NFCError.ERROR_NO_DATA;
        }
        // A failed write stops the upload, and blocks written before it stay written.
        for (Map.Entry<Integer, byte[]> block : blocks.entrySet()) {
            byte[] reply = retry(() -> NFCCommand.writeSingleBlock(mDeviceHolder.getCurrentTag(),
                    NFCDataHelper.ConvertIntTo2bytesHexaFormat(block.getKey()), block.getValue(), mDeviceHolder));
            if (reply == null || reply[0] != 0) {
                return NFCError.ERROR_LOST_CONNECTION;
            }
        }
        return 0;
    }

    /**
     * Up to 6 attempts while the tag does not answer or answers with an error, as the reads of
     * NFCDataLoadTask.
     */
    private static byte[] retry(Func0<byte[]> command) {
        byte[] reply = null;
        // Calls again while the reply is null or has a nonzero status. After 6 failures the last
        // reply, null or an error, is returned.
        for (int i = 0; i < ATTEMPTS && (reply == null || reply[0] != 0); i++) {
            reply = command.call();
        }
        return reply;
    }

    private void handleResult(int result) {
        // Zero means success. Any other value is an NFCError code and is passed on unchanged.
        if (result == 0) {
            mListener.onTransferSucceed();
        } else {
            mListener.onTransferFailed(result);
        }
    }
}
