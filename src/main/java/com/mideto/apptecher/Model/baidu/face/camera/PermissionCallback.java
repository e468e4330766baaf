/*
 * Lets CameraControl.start hand off a missing camera permission. start ignores the boolean it
 * returns.
 */
package com.mideto.apptecher.Model.baidu.face.camera;

/**
 * 相机权限未授予时的回调，返回 true 表示已发起申请
 */
public interface PermissionCallback {
    boolean onRequestPermission();
}
