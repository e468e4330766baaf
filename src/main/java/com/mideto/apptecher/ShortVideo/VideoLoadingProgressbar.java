/*
 * Draws a white bar that grows outward from the horizontal centre while fading, repeating every
 * CYCLE_MS, and keeps redrawing itself only while the view is shown.
 */
package com.mideto.apptecher.ShortVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频加载中的指示条：一条从中间向两边展开并逐渐变淡的白线，显示期间循环播放
 */
public class VideoLoadingProgressbar extends View {
    private static final int CYCLE_MS = 600;
    private final Paint paint = new Paint();

    public VideoLoadingProgressbar(Context context) {
        this(context, null);
    }

    public VideoLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The phase comes from the uptime clock rather than a stored start time: 450 ms into a
        // cycle gives fraction 0.75, so the bar spans 75% of the width at alpha 63.
        float fraction = SystemClock.uptimeMillis() % CYCLE_MS / (float) CYCLE_MS;
        float half = getWidth() * fraction / 2;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
