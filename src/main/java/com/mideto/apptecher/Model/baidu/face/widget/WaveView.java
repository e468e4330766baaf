/*
 * Paints two filled sine waves clipped to a circle or to the full rectangle, plus an optional
 * border. The back wave is drawn a quarter period ahead of the front one, and both move when
 * setWaveShiftRatio changes. Every setter invalidates the view, so the next onDraw uses the new
 * value.
 */
package com.mideto.apptecher.Model.baidu.face.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 取景圆内的水波动画：前后两道正弦波，waveShiftRatio 推动波形平移
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE,
    }

    /**
     * The amplitude is 5% of the height. Example: a height of 400 gives waves of ±20 px.
     */
    private static final float AMPLITUDE_RATIO = 0.05f;
    /**
     * The waves' centre line sits at half the height.
     */
    private static final float WATER_LEVEL_RATIO = 0.5f;

    private ShapeType mShapeType = ShapeType.CIRCLE;
    private float mWaveShiftRatio;
    private final Paint mBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A Paint's stroke width starts at 0, so no border is drawn until setBorder gives it a
     * positive width.
     */
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final Path mWave = new Path();

    public WaveView(Context context) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindPaint.setColor(behindWaveColor);
        mFrontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        mBorderPaint.setStrokeWidth(width);
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * 0-1，波形水平平移的比例，由 WaveHelper 驱动
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Skipped before layout; this also prevents the division by w in drawWave.
        if (w == 0 || h == 0) {
            return;
        }
        mClip.reset();
        if (mShapeType == ShapeType.CIRCLE) {
            // Uses the smaller side, so the circle fits inside a view that is not square.
            mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mClip.addRect(0, 0, w, h, Path.Direction.CW);
        }
        // save and restore limit the clip to the waves. The border is drawn after restore, so its
        // full stroke stays visible.
        canvas.save();
        canvas.clipPath(mClip);
        // Adding 0.25 shifts the back wave by a quarter period. It is drawn first, so the front
        // wave overlaps it.
        drawWave(canvas, w, h, mWaveShiftRatio + 0.25f, mBehindPaint);
        drawWave(canvas, w, h, mWaveShiftRatio, mFrontPaint);
        canvas.restore();
        if (mBorderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(mClip, mBorderPaint);
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, Paint paint) {
        mWave.reset();
        // The path starts at the bottom-left, traces the wave, then goes to the bottom-right and
        // closes, so the area below the wave is filled.
        mWave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // Example with w and h of 400 and shift 0: at x 100 the angle is π/2, so y = 200 + 20
            // = 220, below the centre line because y grows downward.
            double angle = 2 * Math.PI * ((float) x / w + shift);
            mWave.lineTo(x, (float) (h * WATER_LEVEL_RATIO + h * AMPLITUDE_RATIO * Math.sin(angle)));
        }
        mWave.lineTo(w, h);
        mWave.close();
        canvas.drawPath(mWave, paint);
    }
}
