/*
 * Runs an endless linear animation from 0 to 1 and passes each value to
 * WaveView.setWaveShiftRatio, which redraws the view. start is ignored while an animation is
 * running, and cancel drops the animator so the next start builds a new one.
 */
package com.mideto.apptecher.Model.baidu.face.widget;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * 驱动 WaveView 的动画：波形每秒平移一个周期，循环播放
 */
public class WaveHelper {
    private final WaveView mWaveView;
    private ValueAnimator mAnimator;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void start() {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        // One cycle per second, and linear, so the waves move at a constant speed. When the value
        // jumps from 1 back to 0 there is no visible jump, because a shift of 1 equals one full
        // sine period.
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
