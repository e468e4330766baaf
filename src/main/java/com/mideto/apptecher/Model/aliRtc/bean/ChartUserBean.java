/*
 * Plain mutable holder for one call participant: id, name, camera and screen views, audio/video
 * disabled flags and flip flags.
 */
package com.mideto.apptecher.Model.aliRtc.bean;

import org.webrtc.sdk.SophonSurfaceView;

public class ChartUserBean {
    public String mUserId;
    public String mUserName;
    public SophonSurfaceView mCameraSurface;
    public SophonSurfaceView mScreenSurface;
    public boolean mAudioDisabled;
    public boolean mVideoDisabled;
    public boolean mIsCameraFlip;
    public boolean mIsScreenFlip;
}
