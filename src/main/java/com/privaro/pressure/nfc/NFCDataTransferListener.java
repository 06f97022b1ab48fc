/*
 * Callbacks for NFC transfers: success, failure with an error code, and per-parameter block reads.
 */
package com.privaro.pressure.nfc;

import com.privaro.pressure.MemoryMap;

public interface NFCDataTransferListener {
    void onTransferSucceed();

    void onTransferFailed(int errorCode);

    void onReadSingleBlockCompleted(MemoryMap.Parameters parameter, Integer blockPosition);
}
