package com.mideto.apptecher.Model.baidu.face;

import android.graphics.RectF;

/**
 * 将图像帧裁剪到检测区域
 */
public class DetectRegionProcessor {
    private RectF detectedRect;

    public void setDetectedRect(RectF rect) {
        this.detectedRect = rect;
    }
}
