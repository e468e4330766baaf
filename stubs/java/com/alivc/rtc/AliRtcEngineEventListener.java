/*
 * Stand-in for the Alibaba RTC SDK's engine event callbacks (com.alivc.rtc).
 */
package com.alivc.rtc;

public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result) {}
    public void onLeaveChannelResult(int result) {}
    public void onPublishResult(int result, String tracks) {}
    public void onUnpublishResult(int result) {}
    public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {}
    public void onUnsubscribeResult(int result, String uid) {}
    public void onOccurError(int error) {}
    public void onOccurWarning(int warn) {}
    public void onPerformanceLow() {}
    public void onPermormanceRecovery() {}
    public void onConnectionLost() {}
    public void onTryToReconnect() {}
    public void onConnectionRecovery() {}
    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {}
}
