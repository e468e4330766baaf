/*
 * Draws a dimmed overlay with a circular hole in it, plus a ring around the hole whose colour
 * switches between a normal and a remind state. getFaceRoundRect recomputes the circle's bounding
 * square from the current size, so onDraw and any caller comparing a face box against the circle
 * use the same square. processDrawState flips the remind flag and requests a redraw only when the
 * flag changes.
 */
package com.mideto.apptecher.Model.baidu.face.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸取景圆形遮罩：圆外半透明遮住，圆框平时白色，提醒时（人脸不在框内）红色
 */
public class FaceRoundView extends View {
    /**
     * Example: a view width of 1080 gives a radius of 356.
     */
    private static final float RADIUS_RATIO = 0.33f;   // 半径 / 视图宽度
    /**
     * Example: a view height of 1920 puts the circle's centre at y 768.
     */
    private static final float CENTER_Y_RATIO = 0.4f;  // 圆心高度 / 视图高度
    private static final int MASK_COLOR = Color.parseColor("#CC000000");
    private static final int NORMAL_COLOR = Color.WHITE;
    private static final int REMIND_COLOR = Color.parseColor("#FFF16D7A");

    private boolean mIsActiveRemind;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    public FaceRoundView(Context context) {
        this(context, null);
    }

    public FaceRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(MASK_COLOR);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels with the screen density.
        mCirclePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * 可在任意线程调用
     */
    public void processDrawState(boolean isActiveRemind) {
        // Skips the redraw when the state has not changed. postInvalidate is what allows this
        // method to be called from any thread.
        if (mIsActiveRemind != isActiveRemind) {
            mIsActiveRemind = isActiveRemind;
            postInvalidate();
        }
    }

    public Rect getFaceRoundRect() {
        // Example: for a 1080x1920 view, radius 356, cx 540 and cy 768 give Rect(184, 412, 896,
        // 1124).
        int radius = (int) (getWidth() * RADIUS_RATIO);
        int cx = getWidth() / 2;
        int cy = (int) (getHeight() * CENTER_Y_RATIO);
        return new Rect(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFaceRoundRect();
        mMaskPath.reset();
        // With EVEN_ODD, the area inside both the rectangle and the circle is counted twice and
        // left unfilled, which cuts the hole.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        mCirclePaint.setColor(mIsActiveRemind ? REMIND_COLOR : NORMAL_COLOR);
        // The ring is drawn after the mask, so its stroke sits on top of the mask's edge.
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, mCirclePaint);
    }
}
