package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 相机预览视图
 */
public class PreviewView extends FrameLayout {

    public enum ScaleType {
        FIT_WIDTH,
        FIT_HEIGHT,
    }

    private ScaleType scaleType = ScaleType.FIT_WIDTH;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
