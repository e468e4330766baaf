package com.mideto.apptecher.Model.baidu.face.widget;

/**
 * 驱动 WaveView 的动画
 */
public class WaveHelper {
    private final WaveView mWaveView;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void start() {
    }

    public void cancel() {
    }
}
