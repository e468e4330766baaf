/*
 * Crops a frame to a rectangle given in preview-view coordinates, using the preview view's mapping
 * into frame pixels and copying the covered rows into a new frame.
 */
package com.mideto.apptecher.Model.baidu.face;

import android.graphics.Rect;
import android.graphics.RectF;

import com.mideto.apptecher.Model.baidu.ImageFrame;

/**
 * 将图像帧裁剪到检测区域（detectedRect 为预览视图中的坐标）
 */
public class DetectRegionProcessor {
    private RectF detectedRect;

    public void setDetectedRect(RectF rect) {
        this.detectedRect = rect;
    }

    /**
     * 返回检测区域内的画面；区域未设置或无法换算时原样返回
     */
    public ImageFrame process(ImageFrame frame, PreviewView previewView) {
        RectF mapped = detectedRect == null || previewView == null ? null : previewView.mapToFrame(detectedRect);
        if (mapped == null) {
            return frame;
        }
        Rect crop = new Rect();
        mapped.round(crop);
        // intersect clips crop to the frame in place: in a 640x480 frame a mapped (-10, 20, 300,
        // 500) becomes (0, 20, 300, 480), a 300x460 copy; no overlap keeps the whole frame.
        if (!crop.intersect(0, 0, frame.getWidth(), frame.getHeight()) || crop.isEmpty()) {
            return frame;
        }
        int[] src = frame.getArgb();
        int[] out = new int[crop.width() * crop.height()];
        for (int y = 0; y < crop.height(); y++) {
            System.arraycopy(src, (crop.top + y) * frame.getWidth() + crop.left, out, y * crop.width(), crop.width());
        }
        return new ImageFrame(out, crop.width(), crop.height());
    }
}
