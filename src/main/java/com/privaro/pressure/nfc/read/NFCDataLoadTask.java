/*
 * Reads the memory of the NFC tag held by NfcDeviceHolder on an Rx io thread and reports the
 * outcome to an NFCDataTransferListener on the Android main thread. execute() reads a range of
 * blocks starting at block 0, drops the status byte, decodes the data with NFCDataHelper and saves
 * a parameters file, plus a log file when requested, through FileUtils. execute(key) reads one
 * block and decodes a single parameter value from it. Both paths first decode the tag's system
 * info, make up to six attempts at each read, and return an int code that handleResult turns into
 * a listener callback.
 */
package com.privaro.pressure.nfc.read;

import android.support.v4.util.Pair;

import com.privaro.pressure.Config;
import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.NfcDeviceHolder;
import com.privaro.pressure.nfc.NFCCommand;
import com.privaro.pressure.nfc.NFCDataHelper;
import com.privaro.pressure.nfc.NFCDataTransferListener;
import com.privaro.pressure.nfc.NFCError;
import com.privaro.pressure.util.FileUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NFCDataLoadTask {

    private final NfcDeviceHolder mDeviceHolder;
    private final NFCDataTransferListener mListener;
    /**
     * When true, readAndParse reads the whole memory and also saves a log file. When false, it
     * reads only the parameter blocks and the tail starting at BLOCK_64_START.
     */
    private final boolean mLogRequired;
    /**
     * Passed to getParamAddress and to both parsers. A value of 0 saves to the main CSV name; any
     * other value saves to the temp diff file name.
     */
    private final int mBlockNumber;

    public NFCDataLoadTask(NfcDeviceHolder holder, int blockNumber, boolean logRequired, NFCDataTransferListener listener){
        mDeviceHolder = holder;
        mListener = listener;
        mBlockNumber = blockNumber;
        mLogRequired = logRequired;
    }

    /**
     * Runs readAndParse on the io scheduler and passes its code to handleResult on the main
     * thread. Any exception thrown during the read is printed and reported as ERROR_IO_OPERATION
     * instead.
     */
    public void execute(){
        Single.create(new Single.OnSubscribe<Integer>() {
            @Override
            public void call(SingleSubscriber singleSubscriber) {
                Integer result = readAndParse();
                singleSubscriber.onSuccess(result);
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
     * Set only by readSingleBlock and never cleared. handleResult uses it to choose between the
     * whole-read and the single-block success callback.
     */
    private Pair<MemoryMap.Parameters, Integer> mReturnValue;

    /**
     * Runs the same pipeline as execute(), but with readSingleBlock for the given parameter key.
     */
    public void execute(final MemoryMap.Parameters key){
        Single.create(new Single.OnSubscribe<Integer>() {
            @Override
            public void call(SingleSubscriber singleSubscriber) {
                Integer result = readSingleBlock(key);
                singleSubscriber.onSuccess(result);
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
     * Reads the one block at the key's address for mBlockNumber. It returns 0 after storing the
     * decoded value in mReturnValue, ERROR_LOST_CONNECTION if the read fails, or ERROR_NOT_FOUND
     * if the system info cannot be decoded.
     */
    private int readSingleBlock(final MemoryMap.Parameters key){
        byte[] blockStart=NFCDataHelper.ConvertIntTo2bytesHexaFormat(key.getParamAddress(mBlockNumber));
        byte[] blockCountBytes=NFCDataHelper.ConvertIntTo2bytesHexaFormat(1);


        //read system infos
        final byte[] systemInfoResult = NFCCommand.getSystemInfo(mDeviceHolder.getCurrentTag(), mDeviceHolder);
        if(NFCCommand.decodeSystemInfoResponse(systemInfoResult,mDeviceHolder)){
            byte[] tablResult = null;
            byte errorCode;
            int attempts=0;
            // Repeats only while the response is null or its status byte is 1. attempts is checked
            // after it is incremented, so at most six reads are made. Any other non-zero status
            // ends the loop at once and is reported as a lost connection.
            do{
                final byte[] issmData2=NFCCommand.readMultipleBlocksCustom2(mDeviceHolder.getCurrentTag(), blockStart, blockCountBytes, mDeviceHolder);
                tablResult = issmData2;
                errorCode=issmData2 == null ? 1 : issmData2[0];
                attempts++;
            }while((tablResult==null||errorCode==1)&&attempts<=5);
            if(tablResult!=null&&errorCode==0){
                // Index 0 of the response is the status byte and indexes 1 to 4 hold the block.
                // The silicon id joins all four bytes big-endian, so 0x00 0x01 0x02 0x03 gives
                // 66051.
                if(key==MemoryMap.Parameters.SERIAL0_SILICONID){
                    ByteBuffer bb = ByteBuffer.wrap(new byte[]{tablResult[1], tablResult[2], tablResult[3], tablResult[4]});
                    bb.order(ByteOrder.BIG_ENDIAN);
                    mReturnValue = new Pair<>(key, bb.getInt());
                } else {
                    // Each other key takes one 16-bit half of the block: bytes 1 and 2 for LO,
                    // otherwise bytes 3 and 4.
                    if(key.getPosition() == MemoryMap.Parameter16BitsPosition.LO){
                        mReturnValue = new Pair<>(key, NFCDataHelper.Convert2bytesHexaFormatToInt(new byte[]{tablResult[1], tablResult[2]}));
                    } else {
                        mReturnValue = new Pair<>(key, NFCDataHelper.Convert2bytesHexaFormatToInt(new byte[]{tablResult[3], tablResult[4]}));
                    }
                }
                return 0;
            }else{
                return NFCError.ERROR_LOST_CONNECTION;
            }
        }else{
            return NFCError.ERROR_NOT_FOUND;
        }
    }

    /**
     * Returns 0 when the files are saved, ERROR_IO_OPERATION when a save fails,
     * ERROR_LOST_CONNECTION when a read fails, and ERROR_NOT_FOUND when the system info cannot be
     * decoded.
     */
    private Integer readAndParse(){

        //read system infos
        final byte[] systemInfoResult = NFCCommand.getSystemInfo(mDeviceHolder.getCurrentTag(), mDeviceHolder);
        if(NFCCommand.decodeSystemInfoResponse(systemInfoResult,mDeviceHolder)){
            //read the memory of the tag
            int nbToRead;
            if(mLogRequired){
                // The memory size string, with its spaces removed, is treated as the index of the
                // last block, so one more block is counted to include it.
                nbToRead = NFCDataHelper.ConvertStringToInt(mDeviceHolder.getMemorySize().replace(" ", ""));
                nbToRead++;
            } else {
                nbToRead = MemoryMap.BLOCK_PARAMS_END;
            }

            byte errorCode;
            byte[] blockStart;
            byte[] blockCountBytes;
            blockStart=NFCDataHelper.ConvertIntTo2bytesHexaFormat(0);
            blockCountBytes=NFCDataHelper.ConvertIntTo2bytesHexaFormat(nbToRead);
            int attempts=0;
            byte[] tablResult = null;
            // Picks a command from the block count. Counts of 2 to 31 use the short multi-block
            // read, counts of 32 or more use the two-byte-count variant, and a single block or a
            // tag without multiple-read support is read block by block.
            if(mDeviceHolder.isMultipleReadSupported()&&NFCDataHelper.Convert2bytesHexaFormatToInt(blockCountBytes)>1){
                if(NFCDataHelper.Convert2bytesHexaFormatToInt(blockCountBytes)<32){
                    do{
                        // The short form passes only the second byte of the two-byte count.
                        final byte[] issmData=NFCCommand.readMultipleBlocksCustom(mDeviceHolder.getCurrentTag(), blockStart, blockCountBytes[1], mDeviceHolder);
                        tablResult = issmData;
                        errorCode=issmData == null ? 1 : issmData[0];
                        attempts++;
                    }while((tablResult==null||errorCode==1)&&attempts<=5);
                }else{
                    do{
                        final byte[] issmData2=NFCCommand.readMultipleBlocksCustom2(mDeviceHolder.getCurrentTag(), blockStart, blockCountBytes, mDeviceHolder);
                        tablResult = issmData2;
                        errorCode=issmData2 == null ? 1 : issmData2[0];
                        attempts++;
                    }while((tablResult==null||errorCode==1)&&attempts<=5);
                }
            }else{
                do{
                    final byte[] issmData3=NFCCommand.readSeveralSingleBlocksNbBlocks(mDeviceHolder.getCurrentTag(),blockStart,blockCountBytes,mDeviceHolder);
                    tablResult = issmData3;
                    errorCode=issmData3 == null ? 1 : issmData3[0];
                    attempts++;
                }while((tablResult==null||errorCode==1)&&attempts<=5);
            }
            // Uses four bytes per block. A memory size of "2047" gives (2047+1)*4 = 8192 bytes,
            // and the buffer on the next line gets 8193 to hold the leading status byte.
            int memoryLength = (NFCDataHelper.ConvertStringToInt(mDeviceHolder.getMemorySize().replace(" ", ""))+1)*4;
            ByteBuffer buff = ByteBuffer.allocate(memoryLength+1);
            if(tablResult!=null&&errorCode==0){
                buff.put(tablResult);
                if(!mLogRequired){
                    //read the remaining blocks from block 2016 up to the end of the memory
                    nbToRead=NFCDataHelper.ConvertStringToInt(mDeviceHolder.getMemorySize().replace(" ", ""))-MemoryMap.BLOCK_64_START+1;
                    blockStart=NFCDataHelper.ConvertIntTo2bytesHexaFormat(MemoryMap.BLOCK_64_START);
                    blockCountBytes=NFCDataHelper.ConvertIntTo2bytesHexaFormat(nbToRead);
                    attempts=0;
                    if(mDeviceHolder.isMultipleReadSupported()&&NFCDataHelper.Convert2bytesHexaFormatToInt(blockCountBytes)>1){
                        if(NFCDataHelper.Convert2bytesHexaFormatToInt(blockCountBytes)<32){
                            do{
                                final byte[] issmData=NFCCommand.readMultipleBlocksCustom(mDeviceHolder.getCurrentTag(), blockStart, blockCountBytes[1], mDeviceHolder);
                                tablResult = issmData;
                                errorCode=issmData == null ? 1 : issmData[0];
                                attempts++;
                            }while((tablResult==null||errorCode==1)&&attempts<=5);
                        }else{
                            do{
                                final byte[] issmData2=NFCCommand.readMultipleBlocksCustom2(mDeviceHolder.getCurrentTag(), blockStart, blockCountBytes, mDeviceHolder);
                                tablResult = issmData2;
                                errorCode=issmData2 == null ? 1 : issmData2[0];
                                attempts++;
                            }while((tablResult==null||errorCode==1)&&attempts<=5);
                        }
                    }else{
                        do{
                            final byte[] issmData3=NFCCommand.readSeveralSingleBlocksNbBlocks(mDeviceHolder.getCurrentTag(),blockStart,blockCountBytes,mDeviceHolder);
                            tablResult = issmData3;
                            errorCode=issmData3 == null ? 1 : issmData3[0];
                            attempts++;
                        }while((tablResult==null||errorCode==1)&&attempts<=5);
                    }
                    // If this tail read fails, errorCode keeps its non-zero value, and the check
                    // after the buffer is copied turns it into ERROR_LOST_CONNECTION even though
                    // the first read succeeded.
                    if(tablResult!=null&&errorCode==0){
                        // Rewrites the status byte at index 0, then places the tail at its memory
                        // offset, shifted by one for that status byte. The data is copied from
                        // response index 1 onward, which skips the response's own status byte.
                        buff.position(0);
                        buff.put(tablResult[0]);
                        buff.position(MemoryMap.BLOCK_64_START*4+1);
                        for(int j=1;j<=nbToRead*4;j++){
                            buff.put(tablResult[j]);
                        }
                    }
                }
            }
            // The backing array always has memoryLength+1 bytes, so the condition below in
            // practice depends on errorCode.
            tablResult=buff.array();
            buff.clear();
            if(tablResult!=null&&errorCode==0&&tablResult.length>memoryLength){
                // Copies bytes 1 to memoryLength, which drops the status byte, so tabl holds only
                // block data.
                byte[] tabl=new byte[memoryLength];
                for(int i=1;i<=tabl.length;i++){
                    tabl[i-1]=tablResult[i];
                }

                String tempFileName = null;
                String paramFileName = Config.SAVED_MAIN_CSV_FILE_NAME;

                // Block 0 writes its parameters to the main CSV name and then removes the temp
                // diff file. Other block numbers write their parameters into the temp diff file
                // itself.
                if(mBlockNumber == 0){
                    //this tempFile marks the beginning of different overall
                    //if this temp file still exists it indicates there is a read error and the memory must be erased
                    tempFileName = FileUtils.getTempDiffFileName(Config.SAVED_MAIN_CSV_FILE_NAME);

                    //save log file
                    if(mLogRequired){
                        String decodedLogBytes = NFCDataHelper.parseLogs(tabl, mBlockNumber);
                        if(FileUtils.createDirectoryAndSaveFile(mDeviceHolder, Config.SAVED_MAIN_LOG_FILE_NAME, decodedLogBytes) == null){
                            return NFCError.ERROR_IO_OPERATION; //error on log save
                        }
                    }
                } else {
                    paramFileName = FileUtils.getTempDiffFileName(Config.SAVED_MAIN_CSV_FILE_NAME);
                }

                String decodedBytes = NFCDataHelper.parseParameters(tabl, mBlockNumber);
                //save parameters file
                if(FileUtils.createDirectoryAndSaveFile(mDeviceHolder, paramFileName, decodedBytes) == null){
                    return NFCError.ERROR_IO_OPERATION; //error on parameters save
                }

                //remove temp diff file if exists
                if(tempFileName != null) {
                    FileUtils.removeFile(mDeviceHolder, tempFileName);
                }

                return 0; //ended successfully
            } else {
                return NFCError.ERROR_LOST_CONNECTION; //error on read
            }
        } else {
            return NFCError.ERROR_NOT_FOUND; //nfc not ready
        }
    }

    /**
     * Runs on the main thread and maps the code from either read path to one listener call.
     */
    private void handleResult(int result){
        switch (result){
            case 0:
                // After any successful execute(key) on this instance, every later success,
                // including one from execute(), is reported as a single-block completion.
                if(mReturnValue == null) {
                    mListener.onTransferSucceed();
                } else {
                    mListener.onReadSingleBlockCompleted(mReturnValue.first, mReturnValue.second);
                }
                break;
            // Codes not listed here produce no callback at all.
            case NFCError.ERROR_LOST_CONNECTION:
            case NFCError.ERROR_IO_OPERATION:
            case NFCError.ERROR_NOT_FOUND:
                mListener.onTransferFailed(result);
                break;
        }
    }
}
