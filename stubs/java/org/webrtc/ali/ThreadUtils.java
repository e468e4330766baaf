/*
 * Stand-in for the Alibaba RTC SDK's thread helper (org.webrtc.ali): posts to the main thread.
 */
package org.webrtc.ali;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
