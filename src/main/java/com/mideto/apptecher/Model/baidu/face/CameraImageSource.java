/*
 * Turns camera preview callbacks into upright ARGB frames: for each NV21 buffer from CameraControl
 * it converts colors, rotates by the reported angle, shows the result on the preview view if one
 * is set and passes it to the frame listener. start and stop only forward to the camera control,
 * and the listener can be swapped or cleared at any time.
 */
package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;

import com.mideto.apptecher.Model.baidu.ImageFrame;
import com.mideto.apptecher.Model.baidu.face.camera.CameraControl;

/**
 * 相机图像源，cameraType 1 为前置，0 为后置；每帧预览转为转正的 ARGB 图像交给监听者
 */
public class CameraImageSource {

    public interface OnFrameAvailableListener {
        void onFrameAvailable(ImageFrame frame);
    }

    private final CameraControl cameraControl;
    private PreviewView previewView;
    private OnFrameAvailableListener listener;

    public CameraImageSource(Context context, int cameraType) {
        cameraControl = new CameraControl(context, cameraType);
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public void setPreviewView(PreviewView previewView) {
        this.previewView = previewView;
        cameraControl.setPreviewView(previewView);
    }

    public PreviewView getPreviewView() {
        return previewView;
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        this.listener = listener;
    }

    public void start() {
        cameraControl.start(new CameraControl.FrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height, int rotation) {
                ImageFrame frame = rotate(nv21ToArgb(data, width, height), width, height, rotation);
                if (previewView != null) {
                    previewView.showFrame(frame);
                }
                // A local copy, so a listener cleared between the check and the call cannot cause
                // a null dereference.
                OnFrameAvailableListener l = listener;
                if (l != null) {
                    l.onFrameAvailable(frame);
                }
            }
        });
    }

    public void stop() {
        cameraControl.stop();
    }

    /**
     * NV21（Y 平面后接交错的 VU 平面，2x2 共用色度）转 ARGB
     */
    static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int uvStart = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16) * 1192;
                // One V,U pair serves a 2x2 block: in a 4x4 frame, pixel (3, 2) reads V at 16 + 1
                // * 4 + 2 = 22 and U at 23.
                int uv = uvStart + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Integer weights scaled by 1024 and undone by the shift in clamp: Y 235 with
                // neutral chroma gives luma 219 * 1192 = 261048, which becomes 254 in every
                // channel.
                int r = clamp(luma + 1634 * v);
                int g = clamp(luma - 833 * v - 400 * u);
                int b = clamp(luma + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        // Shifts right by 10, then limits to 0..255 so negative or oversized sums do not spill
        // into neighbouring color bytes.
        return Math.min(255, Math.max(0, value >> 10));
    }

    /**
     * 顺时针旋转 rotation 度（0/90/180/270）
     */
    static ImageFrame rotate(int[] argb, int width, int height, int rotation) {
        // No copy for 0: the returned frame shares the converted array.
        if (rotation == 0) {
            return new ImageFrame(argb, width, height);
        }
        boolean swap = rotation == 90 || rotation == 270;
        int w = swap ? height : width;
        int h = swap ? width : height;
        int[] out = new int[argb.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx, ny;
                // Clockwise 90: in a 4x2 frame, pixel (0, 0) lands at (1, 0) of the 2x4 result,
                // its top-right corner; the final branch is the 270 mapping.
                if (rotation == 90) {
                    nx = height - 1 - y;
                    ny = x;
                } else if (rotation == 180) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else {
                    nx = y;
                    ny = width - 1 - x;
                }
                out[ny * w + nx] = argb[y * width + x];
            }
        }
        return new ImageFrame(out, w, h);
    }
}
