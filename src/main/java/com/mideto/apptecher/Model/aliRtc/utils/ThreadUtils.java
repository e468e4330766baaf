/*
 * Posts a runnable to the main looper after delayMillis; even zero delay defers it.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * 延迟 delayMillis 后在主线程执行
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
