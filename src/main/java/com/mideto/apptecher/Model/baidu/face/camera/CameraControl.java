package com.mideto.apptecher.Model.baidu.face.camera;

import com.mideto.apptecher.Model.baidu.face.PreviewView;

/**
 * 相机控制：权限回调、预览视图、显示方向
 */
public class CameraControl {
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    private int displayOrientation;

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    public void setPreviewView(PreviewView previewView) {
        this.previewView = previewView;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }
}
