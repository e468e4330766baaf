/*
 * Reads the system screen brightness and sets the brightness of one Activity's window, without
 * changing the system setting.
 */
package com.mideto.apptecher.Model.baidu.face.widget;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 读取系统亮度，调高当前窗口亮度
 */
public class BrightnessTools {

    public static int getScreenBrightness(Activity activity) {
        // Returns 255 when the setting cannot be read as a number.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * brightness 取 0-255，只作用于当前窗口
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0-255 to the 0-1 window range. Example: 128 gives about 0.502 and 255 gives 1.0.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
