/*
 * Opens the camera with the requested facing through android.hardware.Camera, picks an NV21
 * preview size whose width is closest to 640, and passes every preview frame, with the rotation
 * that makes it upright, to a FrameCallback. start reads the preview view and display orientation
 * once, so setPreviewView and setDisplayOrientation must be called before it. It hands a missing
 * camera permission to PermissionCallback and does nothing while a camera is already open. stop
 * detaches the callback and releases the camera, so start can run again.
 */
package com.mideto.apptecher.Model.baidu.face.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import com.mideto.apptecher.Model.baidu.face.PreviewView;

import java.io.IOException;
import java.util.List;

/**
 * 相机控制：权限回调、预览视图、显示方向；打开相机后把每帧 NV21 数据交给 FrameCallback
 */
public class CameraControl {
    /**
     * Target width. The supported size whose width is nearest to it wins.
     */
    private static final int PREFERRED_WIDTH = 640;

    /**
     * 预览帧回调：data 为 NV21，width/height 为相机输出尺寸，rotation 为转正所需的顺时针角度
     */
    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height, int rotation);
    }

    private final Context context;
    /**
     * Compared with Camera.CameraInfo.facing, for example CAMERA_FACING_FRONT.
     */
    private final int cameraFacing;
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    /**
     * A Surface rotation index from 0 to 3; start multiplies it by 90 to get degrees.
     */
    private int displayOrientation;
    private Camera camera;

    public CameraControl(Context context, int cameraFacing) {
        this.context = context;
        this.cameraFacing = cameraFacing;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    public void setPreviewView(PreviewView previewView) {
        this.previewView = previewView;
    }

    /**
     * displayOrientation 为屏幕的旋转（Surface.ROTATION_0..270）
     */
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /**
     * 打开相机开始预览；未授予相机权限时交给 PermissionCallback 申请
     */
    public void start(final FrameCallback callback) {
        // A second start while a camera is open returns at once, so a new callback passed here is
        // ignored.
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onRequestPermission();
            }
            // Nothing in this class retries after the request, so the caller must call start again
            // once permission is granted.
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        // If no camera matches the facing, cameraId stays 0 and the first camera is used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }
        // Reloads the info for the chosen id, because after a loop with no match info still holds
        // the last camera queried.
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayOrientation * 90;
        // Example: a front camera with orientation 270 and display rotation 1 gives (270+90)%360 =
        // 0. A back camera with orientation 90 and rotation 1 gives (90-90+360)%360 = 0. Adding
        // 360 keeps the result from going negative.
        final int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // Starts from the current default size and replaces it only with a strictly closer width,
        // so on a tie the earlier candidate stays. Example: among widths 1280, 720 and 640, the
        // 640 size is chosen.
        Camera.Size size = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (Math.abs(s.width - PREFERRED_WIDTH) < Math.abs(size.width - PREFERRED_WIDTH)) {
                    size = s;
                }
            }
        }
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // 前置相机预览为镜像，显示方向需反向补偿
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        // Final copies, so the anonymous preview callback can capture them.
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Every frame carries the same rotation, the one computed once in start.
                callback.onFrame(data, width, height, rotation);
            }
        });
        if (previewView != null) {
            // A rotation of 90 or 270 turns the frame sideways, so width and height are swapped.
            // Example: 640x480 at 90 gives the PreviewView a size of 480x640.
            boolean upright = rotation % 180 == 0;
            previewView.setPreviewSize(upright ? width : height, upright ? height : width);
            attachPreview(previewView.getTextureView());
        }
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches it
            // afterwards. Setting camera to null lets start open the camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览画面显示在 TextureView 上，其 SurfaceTexture 就绪后再接到相机
     */
    private void attachPreview(TextureView textureView) {
        // If the surface already exists it is attached now; otherwise the listener below attaches
        // it when the surface appears.
        if (textureView.isAvailable()) {
            setPreviewTexture(textureView.getSurfaceTexture());
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setPreviewTexture(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void setPreviewTexture(SurfaceTexture texture) {
        // The camera may have been stopped before the surface became available; in that case
        // nothing is attached.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            // The failure is only printed; start has already returned and does not learn of it.
            e.printStackTrace();
        }
    }
}
