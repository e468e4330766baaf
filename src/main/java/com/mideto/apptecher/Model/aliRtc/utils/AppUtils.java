/*
 * Reports whether a running service has exactly the given fully qualified class name, scanning
 * every entry getRunningServices returns; on newer Android versions that list covers only this
 * app's own services.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import android.app.ActivityManager;
import android.content.Context;

public class AppUtils {

    /**
     * 指定类名的服务是否正在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
