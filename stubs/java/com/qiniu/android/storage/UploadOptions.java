/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.storage): per-upload options.
 */
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
    final boolean checkCrc;
    final UpProgressHandler progressHandler;

    /**
     * params, mimeType and cancellationSignal are dropped here, unlike in Qiniu's SDK.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
    }
}
