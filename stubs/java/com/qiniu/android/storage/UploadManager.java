/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.storage).
 */
package com.qiniu.android.storage;

import java.io.File;

public class UploadManager {
    private final Configuration config;
    private final int threads;

    public UploadManager(Configuration config, int threads) {
        this.config = config;
        this.threads = threads;
    }

    public void put(File file, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
    }
}
