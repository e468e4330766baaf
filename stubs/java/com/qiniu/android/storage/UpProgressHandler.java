/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.storage).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
