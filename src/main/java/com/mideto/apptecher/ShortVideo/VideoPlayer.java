/*
 * Plays one data source on a TextureView through a single reused MediaPlayer and reports its state
 * to one listener. setTextureView tracks the Surface as it appears and disappears and hands it to
 * the player whenever both exist. prepare creates the player on first use, sets the source and
 * prepares asynchronously, and the prepared callback marks it ready and starts playback at once.
 * While playing, a main-thread Runnable polls progress every 100 ms, and completion, reset,
 * release and errors remove it. Call setDataSource before prepare; a MediaPlayer accepts a new
 * source only after reset.
 */
package com.mideto.apptecher.ShortVideo;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在 TextureView 上播放视频的播放器：prepare 异步准备，准备好后自动开始播放
 */
public class VideoPlayer {
    private TextureView textureView;
    private OnStateChangeListener onStateChangeListener;
    private String dataSource;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    /**
     * Bound to the main looper, so the progress loop and its listener callbacks run on the UI
     * thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 播放中每 100ms 报告一次进度（0~1）
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // The loop reposts only while isPlaying is true, so it stops by itself once playback
            // pauses, ends or the player is released; start has to post it again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                // An unknown or zero duration skips the report instead of dividing by it; 2500 ms
                // of a 10000 ms video reports 0.25.
                if (onStateChangeListener != null && duration > 0) {
                    onStateChangeListener.onProgressUpdate(mediaPlayer.getCurrentPosition() / (float) duration);
                }
                handler.postDelayed(this, 100);
            }
        }
    };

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
        // 画面输出到 TextureView 的 SurfaceTexture 上，它可用时才有
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The Surface is created even when no player exists yet; prepare attaches it
                // later, so setTextureView and prepare may come in either order.
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                // Returning true lets the TextureView release its SurfaceTexture, so the player is
                // detached first and the Surface released and cleared; prepare then skips
                // setSurface until a new texture arrives.
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void prepare() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Built once, with listeners that read the fields, so they keep working across reset;
            // preparation always ends in start(), so playback begins as soon as prepareAsync
            // completes.
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                start();
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onStateChangeListener != null) {
                    onStateChangeListener.onRenderingStart();
                }
                // Returning false leaves every info event unhandled, the rendering-start one
                // included.
                return false;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progressUpdate);
                if (onStateChangeListener != null) {
                    onStateChangeListener.onComplete();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e("VideoPlayer", "播放出错 " + what + "/" + extra + ": " + dataSource);
                stopped();
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with the completion callback.
                return true;
            });
        }
        try {
            mediaPlayer.setDataSource(dataSource);
            // Without a surface the player still prepares; the texture listener attaches the
            // surface once it becomes available.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoPlayer", "无法播放 " + dataSource, e);
            // Any failure while setting the source or starting preparation, a null source
            // included, ends in onStop instead of propagating to the caller.
            stopped();
        }
    }

    public void start() {
        // Before preparation completes, and after reset, release or an error, this does nothing.
        if (prepared) {
            mediaPlayer.start();
            handler.post(progressUpdate);
        }
    }

    public void reset() {
        // The MediaPlayer instance is kept, idle and ready for a new setDataSource and prepare;
        // only release drops it.
        handler.removeCallbacks(progressUpdate);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (onStateChangeListener != null) {
            onStateChangeListener.onReset();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // Nulling the field makes the next prepare build a fresh player with new listeners;
            // the listener still receives onStop.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopped();
    }

    private void stopped() {
        handler.removeCallbacks(progressUpdate);
        prepared = false;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStop();
        }
    }
}
