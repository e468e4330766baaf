/*
 * Stand-in for the Alibaba RTC SDK's join credentials (com.alivc.rtc): a plain holder of what
 * AliRtcEngine.joinChannel reads.
 */
package com.alivc.rtc;

public class AliRtcAuthInfo {
    public String appid;
    public String nonce;
    public long timestamp;
    public String userId;
    public String[] gslb;
    public String token;
    public String conferenceId;

    public void setAppid(String appid) { this.appid = appid; }
    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setGslb(String[] gslb) { this.gslb = gslb; }
    public void setToken(String token) { this.token = token; }
    public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }
}
