/*
 * Holds the local user's audio-muted and video-closed flags in one lazily created shared instance,
 * so every caller reads and writes the same two values. Both flags start false until a setter
 * changes them.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

/**
 * 存储当前用户相关配置信息
 * 屏蔽声音，屏蔽视频
 */
public class LocalUserSetting  {

    private boolean mIsAudioMuted = false;
    private boolean mIsVideoClosed = false;

    private static volatile LocalUserSetting instance;

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static LocalUserSetting getInstance() {
        if (instance==null){
            synchronized (LocalUserSetting.class){
                if (instance==null)
                    instance=new LocalUserSetting();
            }
        }

        return instance;
    }

    public void setVideoClosed(boolean isVideoClosed) {
        mIsVideoClosed = isVideoClosed;
    }

    public boolean getIsVideoClosed() {
        return mIsVideoClosed;
    }

    public boolean getIsAudioMuted() {
        return mIsAudioMuted;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.mIsAudioMuted = audioMuted;
    }
}
