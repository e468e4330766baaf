/*
 * Stand-in for the Alibaba RTC SDK's notifications about the other participants (com.alivc.rtc).
 */
package com.alivc.rtc;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {
    public void onRemoteUserOnLineNotify(String uid) {}
    public void onRemoteUserOffLineNotify(String uid) {}
    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {}
    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {}
    public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {}
    public void onParticipantStatusNotify(AliStatusInfo[] statusInfos, int count) {}
    public void onParticipantSubscribeNotify(AliSubscriberInfo[] infos, int count) {}
    public void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos, int count) {}
    public void onFirstPacketSent(String uid, String mediaType, String streamLabel, int streamIndex) {}
    public void onFirstPacketReceived(String uid, String mediaType, String streamLabel, int streamIndex) {}
    public void onFirstFramereceived(String uid, String mediaType, String streamLabel, int streamIndex) {}
    public void onBye(int code) {}
}
