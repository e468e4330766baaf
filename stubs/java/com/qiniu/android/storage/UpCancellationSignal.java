/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.storage).
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
