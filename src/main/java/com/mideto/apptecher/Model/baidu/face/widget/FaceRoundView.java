package com.mideto.apptecher.Model.baidu.face.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸取景圆形遮罩
 */
public class FaceRoundView extends View {
    private boolean mIsActiveRemind;

    public FaceRoundView(Context context) {
        super(context);
    }

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void processDrawState(boolean isActiveRemind) {
        mIsActiveRemind = isActiveRemind;
    }

    public Rect getFaceRoundRect() {
        return new Rect();
    }
}
