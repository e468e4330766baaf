package com.mideto.apptecher.ShortVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频加载中的指示条
 */
public class VideoLoadingProgressbar extends View {

    public VideoLoadingProgressbar(Context context) {
        super(context);
    }

    public VideoLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
