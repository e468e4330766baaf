/*
 * Stand-in for the Alibaba RTC engine (com.alivc.rtc), which can't run on a JVM: one engine per
 * Context; it keeps the state that the app sets. Only the members that the app calls.
 */
package com.alivc.rtc;

import android.content.Context;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.HashMap;
import java.util.Map;

public class AliRtcEngine {
    private static final Map<Context, AliRtcEngine> engines = new HashMap<>();
    private static int h5CompatibleMode;
    private static AliRtcLogLevel logLevel;

    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;
    private int recordingVolume;
    private int playoutVolume;
    private boolean speakerphone;
    private boolean audioOnly;
    private boolean previewing;
    private boolean audioCapturing;
    private boolean audioPlaying;
    private boolean autoPublish;
    private boolean autoSubscribe;
    private boolean micMuted;
    private boolean cameraMuted;
    private boolean remoteAudioMuted;
    private boolean frontCamera = true;
    private String accompanyFile;
    private AliVideoCanvas localCanvas;

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto, AliRtcRenderModeStretch, AliRtcRenderModeFill, AliRtcRenderModeCrop }

    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable }

    public enum AliRtcNetworkQuality { AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad, AliRtcNetworkVeryBad, AliRtcNetworkDisconnected, AliRtcNetworkUnknow }

    public enum AliRtcLogLevel { AliRtcLogLevelDump, AliRtcLogLevelDebug, AliRtcLogLevelInfo, AliRtcLogLevelWarn, AliRtcLogLevelError, AliRtcLogLevelFatal, AliRtcLogLevelNone }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
    }

    public static synchronized AliRtcEngine getInstance(Context context) {
        AliRtcEngine engine = engines.get(context);
        if (engine == null) {
            engine = new AliRtcEngine();
            engines.put(context, engine);
        }
        return engine;
    }

    public static void setH5CompatibleMode(int mode) { h5CompatibleMode = mode; }
    public static void setLogLevel(AliRtcLogLevel level) { logLevel = level; }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) { eventListener = listener; }
    public void setRtcEngineNotify(AliRtcEngineNotify notify) { engineNotify = notify; }
    public void setRecordingVolume(int volume) { recordingVolume = volume; }
    public void setPlayoutVolume(int volume) { playoutVolume = volume; }
    public void enableSpeakerphone(boolean enable) { speakerphone = enable; }
    public void setAudioOnlyMode(boolean audioOnly) { this.audioOnly = audioOnly; }
    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) { localCanvas = canvas; }
    public void startPreview() { previewing = true; }
    public void stopPreview() { previewing = false; }
    public void startAudioCapture() { audioCapturing = true; }
    public void stopAudioCapture() { audioCapturing = false; }
    public void startAudioPlayer() { audioPlaying = true; }
    public void stopAudioPlayer() { audioPlaying = false; }
    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) { this.autoPublish = autoPublish; this.autoSubscribe = autoSubscribe; }
    public void switchCamera() { frontCamera = !frontCamera; }
    public void muteLocalMic(boolean mute) { micMuted = mute; }
    public void muteLocalCamera(boolean mute, AliRtcVideoTrack track) { cameraMuted = mute; }
    public void muteAllRemoteAudioPlaying(boolean mute) { remoteAudioMuted = mute; }

    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
    }

    public void leaveChannel() {
    }

    public void destroy() {
    }

    public String[] getOnlineRemoteUsers() {
        return new String[0];
    }

    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
    }

    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        return "";
    }

    public int startAudioAccompany(String fileName, boolean localPlay, boolean replaceMic, int loopCycles) {
        accompanyFile = fileName;
        return 0;
    }

    public int stopAudioAccompany() {
        accompanyFile = null;
        return 0;
    }
}
