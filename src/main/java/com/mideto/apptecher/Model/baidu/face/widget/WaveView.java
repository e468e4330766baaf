package com.mideto.apptecher.Model.baidu.face.widget;

import android.content.Context;
import android.view.View;

/**
 * 取景圆内的水波动画
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE,
    }

    public WaveView(Context context) {
        super(context);
    }

    public void setShapeType(ShapeType shapeType) {
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
    }

    public void setBorder(int width, int color) {
    }
}
