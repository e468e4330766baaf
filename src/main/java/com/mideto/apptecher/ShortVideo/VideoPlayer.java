package com.mideto.apptecher.ShortVideo;

import android.view.TextureView;

/**
 * 在 TextureView 上播放视频的播放器
 */
public class VideoPlayer {
    private TextureView textureView;
    private OnStateChangeListener onStateChangeListener;
    private String dataSource;

    public interface OnStateChangeListener {
        void onReset();

        void onRenderingStart();

        void onProgressUpdate(float progress);

        void onPause();

        void onStop();

        void onComplete();
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void prepare() {
    }

    public void start() {
    }

    public void reset() {
    }

    public void release() {
    }
}
