/*
 * Stand-in for the Alibaba RTC engine (com.alivc.rtc), which can't run on a JVM: one engine per
 * Context; the engines of one process meet in an in-process channel registry (the conference id
 * names the channel), so an engine made for another Context is another participant. Callbacks
 * run on the main thread. Media is not sent; the engine keeps the state that the app sets. Only
 * the members that the app calls.
 */
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.sdk.SophonSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AliRtcEngine {
    private static final Map<Context, AliRtcEngine> engines = new IdentityHashMap<>();
    // conference id -> participants, in the order they joined
    private static final Map<String, List<AliRtcEngine>> channels = new HashMap<>();
    private static int h5CompatibleMode;
    private static AliRtcLogLevel logLevel;

    private final Context context;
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
    private String channel;
    private String userId;
    private String displayName;
    // this engine's view of the other participants (their canvases)
    private final Map<String, AliRtcRemoteUserInfo> remoteViews = new LinkedHashMap<>();

    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }

    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }

    public enum AliRtcRenderMode { AliRtcRenderModeAuto }

    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable }

    public enum AliRtcNetworkQuality { }

    public enum AliRtcLogLevel { AliRtcLogLevelDump }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
    }

    private AliRtcEngine(Context context) {
        this.context = context;
    }

    public static synchronized AliRtcEngine getInstance(Context context) {
        AliRtcEngine engine = engines.get(context);
        if (engine == null) {
            engine = new AliRtcEngine(context);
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
    /**
     * Only stores the canvas; nothing is drawn into its view, whereas the SDK renders the local
     * camera video there.
     */
    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) { localCanvas = canvas; }
    /**
     * Only sets a flag and opens no camera, unlike the SDK, whose startPreview starts the local
     * camera preview.
     */
    public void startPreview() { previewing = true; }
    public void stopPreview() { previewing = false; }
    public void startAudioCapture() { audioCapturing = true; }
    public void stopAudioCapture() { audioCapturing = false; }
    public void startAudioPlayer() { audioPlaying = true; }
    public void stopAudioPlayer() { audioPlaying = false; }
    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) { this.autoPublish = autoPublish; this.autoSubscribe = autoSubscribe; }
    /**
     * Only flips a flag, whereas the SDK switches the capturing camera between front and back.
     */
    public void switchCamera() { frontCamera = !frontCamera; }
    public void muteAllRemoteAudioPlaying(boolean mute) { remoteAudioMuted = mute; }

    public void muteLocalMic(boolean mute) {
        micMuted = mute;
        sendStatus();
    }

    public void muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        cameraMuted = mute;
        sendStatus();
    }

    /** Enters the conference of authInfo; a join to the channel it is already in only answers again. */
    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        synchronized (AliRtcEngine.class) {
            if (!authInfo.conferenceId.equals(channel)) {
                leaveChannel();
                channel = authInfo.conferenceId;
                userId = authInfo.userId;
                this.displayName = displayName;
                List<AliRtcEngine> members = channels.get(channel);
                if (members == null) {
                    members = new ArrayList<>();
                    channels.put(channel, members);
                }
                for (AliRtcEngine other : members) {
                    other.tellOnline(this);
                    tellOnline(other);
                }
                members.add(this);
            }
        }
        onMain(() -> {
            if (eventListener != null) eventListener.onJoinChannelResult(0);
        });
    }

    public void leaveChannel() {
        synchronized (AliRtcEngine.class) {
            if (channel == null) {
                return;
            }
            List<AliRtcEngine> members = channels.get(channel);
            members.remove(this);
            for (AliRtcEngine other : members) {
                other.remoteViews.remove(userId);
                String uid = userId;
                other.onMain(() -> {
                    if (other.engineNotify != null) other.engineNotify.onRemoteUserOffLineNotify(uid);
                });
            }
            channel = null;
            remoteViews.clear();
        }
        onMain(() -> {
            if (eventListener != null) eventListener.onLeaveChannelResult(0);
        });
    }

    /** Leaves the channel and frees the engine: the next getInstance for its Context makes a new one. */
    public void destroy() {
        leaveChannel();
        synchronized (AliRtcEngine.class) {
            engines.remove(context);
        }
        eventListener = null;
        engineNotify = null;
    }

    public String[] getOnlineRemoteUsers() {
        List<String> uids = new ArrayList<>();
        for (AliRtcEngine other : others()) {
            uids.add(other.userId);
        }
        return uids.toArray(new String[0]);
    }

    /** Display name, user id and the canvases set here for a participant of the channel; null for an unknown uid. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        for (AliRtcEngine other : others()) {
            if (other.userId.equals(uid)) {
                AliRtcRemoteUserInfo info = remoteViews.get(uid);
                if (info == null) {
                    info = new AliRtcRemoteUserInfo(uid, other.displayName);
                    remoteViews.put(uid, info);
                }
                return info;
            }
        }
        return null;
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        AliRtcRemoteUserInfo info = getUserInfo(uid);
        if (info == null) {
            return;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackCamera || track == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            info.cameraCanvas = canvas;
        }
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen || track == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            info.screenCanvas = canvas;
        }
    }

    /** "key=value" lines for the asked keys of a participant's track; no media flows here, so the values are what is known. */
    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        AliRtcRemoteUserInfo info = getUserInfo(uid);
        AliVideoCanvas canvas = info == null ? null : track == AliRtcVideoTrack.AliRtcVideoTrackScreen ? info.screenCanvas : info.cameraCanvas;
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            String value = "0";
            if (canvas != null && canvas.view != null && key.equals("Width")) value = String.valueOf(canvas.view.getWidth());
            if (canvas != null && canvas.view != null && key.equals("Height")) value = String.valueOf(canvas.view.getHeight());
            out.append(key).append('=').append(value).append('\n');
        }
        return out.toString();
    }

    /** Plays the file as accompaniment; -1 when the file is absent. */
    public int startAudioAccompany(String fileName, boolean localPlay, boolean replaceMic, int loopCycles) {
        if (fileName == null || !new File(fileName).isFile()) {
            return -1;
        }
        accompanyFile = fileName;
        return 0;
    }

    public int stopAudioAccompany() {
        accompanyFile = null;
        return 0;
    }

    private List<AliRtcEngine> others() {
        synchronized (AliRtcEngine.class) {
            List<AliRtcEngine> list = new ArrayList<>();
            if (channel != null) {
                for (AliRtcEngine member : channels.get(channel)) {
                    if (member != this) list.add(member);
                }
            }
            return list;
        }
    }

    private void tellOnline(AliRtcEngine newcomer) {
        String uid = newcomer.userId;
        AliRtcVideoTrack video = newcomer.audioOnly ? AliRtcVideoTrack.AliRtcVideoTrackNo : AliRtcVideoTrack.AliRtcVideoTrackCamera;
        onMain(() -> {
            if (engineNotify != null) engineNotify.onRemoteUserOnLineNotify(uid);
            if (engineNotify != null) engineNotify.onRemoteTrackAvailableNotify(uid, AliRtcAudioTrack.AliRtcAudioTrackMic, video);
        });
    }

    private void sendStatus() {
        AliStatusInfo status = new AliStatusInfo();
        status.user_id = userId;
        status.status.audio_disabled = micMuted;
        status.status.video_disabled = cameraMuted;
        for (AliRtcEngine other : others()) {
            other.onMain(() -> {
                if (other.engineNotify != null) other.engineNotify.onParticipantStatusNotify(new AliStatusInfo[]{status}, 1);
            });
        }
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
