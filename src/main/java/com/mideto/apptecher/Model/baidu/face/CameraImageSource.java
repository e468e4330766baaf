package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;

import com.mideto.apptecher.Model.baidu.face.camera.CameraControl;

/**
 * 相机图像源，cameraType 1 为前置，0 为后置
 */
public class CameraImageSource {
    private final Context context;
    private final int cameraType;
    private final CameraControl cameraControl = new CameraControl();

    public CameraImageSource(Context context, int cameraType) {
        this.context = context;
        this.cameraType = cameraType;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public void setPreviewView(PreviewView previewView) {
        cameraControl.setPreviewView(previewView);
    }
}
