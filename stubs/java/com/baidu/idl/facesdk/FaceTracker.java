/*
 * Stand-in for the Baidu face tracker (com.baidu.idl.facesdk), which is native code: it keeps the
 * settings that the app makes.
 */
package com.baidu.idl.facesdk;

import android.content.Context;

public class FaceTracker {
    private int minFaceSize;
    private boolean checkQuality;
    private boolean verifyLive;
    private int pitchThreshold;
    private int yawThreshold;
    private int rollThreshold;

    public FaceTracker(Context context) {
    }

    public void set_min_face_size(int size) { minFaceSize = size; }
    public void set_isCheckQuality(boolean check) { checkQuality = check; }
    public void set_isVerifyLive(boolean verify) { verifyLive = verify; }
    public void set_eulur_angle_thr(int pitch, int yaw, int roll) {
        pitchThreshold = pitch;
        yawThreshold = yaw;
        rollThreshold = roll;
    }
}
