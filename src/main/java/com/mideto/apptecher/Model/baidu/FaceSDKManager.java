/*
 * Lazily creates one FaceTracker per process and hands the same instance to every caller; volatile
 * double-checked locking guards creation of the manager itself.
 */
package com.mideto.apptecher.Model.baidu;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

/**
 * 持有进程内唯一的人脸跟踪器
 */
public class FaceSDKManager {
    private static volatile FaceSDKManager instance;
    private FaceTracker faceTracker;

    public static FaceSDKManager getInstance() {
        if (instance == null) {
            synchronized (FaceSDKManager.class) {
                if (instance == null) {
                    instance = new FaceSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create one tracker; later calls ignore context.
     */
    public synchronized FaceTracker getFaceTracker(Context context) {
        if (faceTracker == null) {
            faceTracker = new FaceTracker(context);
        }
        return faceTracker;
    }
}
