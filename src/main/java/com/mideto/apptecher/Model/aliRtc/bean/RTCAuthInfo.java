/*
 * Data holder for RTC join credentials: the outer object carries server, uck and muck, and data
 * holds app id, user id, nonce, timestamp, token, channel, call type, the gslb list, turn login
 * and sponsor details. Every nested type implements Serializable as well, because MainActivity
 * puts the whole tree into a Bundle with putSerializable and a non-serializable member would fail
 * there.
 */
package com.mideto.apptecher.Model.aliRtc.bean;

import java.io.Serializable;

/**
 * RTC 入会鉴权信息，由 ParserJsonUtils.parserLoginJson 解析得到，经 Intent 在各 RTC 页面间传递
 */
public class RTCAuthInfo implements Serializable {
    public int server;
    public RTCAuthInfo_Data data;
    public String uck;
    public String muck;

    public void setServer(int server) {
        this.server = server;
    }

    public RTCAuthInfo_Data getData() {
        return data;
    }

    public void setData(RTCAuthInfo_Data data) {
        this.data = data;
    }

    /**
     * Static nested so serializing it does not pull in an enclosing RTCAuthInfo instance.
     */
    public static class RTCAuthInfo_Data implements Serializable {
        public String appid;
        public String userid;
        public String nonce;
        public long timestamp;
        public String token;
        public String key;
        public String channelId;
        /**
         * MainActivity copies this value into the launch Bundle as communicationType.
         */
        public int communicationType;
        // 1 在线课堂，2 会议
        public int functionalModule;
        public String[] gslb;
        public RTCAuthInfo_Data_Turn turn;
        public String joinUserHeadUrl;
        public String joinUserName;
        public String sponsorId;
        public String businessId;
        public int isSponsor;

        public void setAppid(String appid) { this.appid = appid; }
        public void setUserid(String userid) { this.userid = userid; }
        public void setNonce(String nonce) { this.nonce = nonce; }
        public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
        public void setToken(String token) { this.token = token; }
        public void setKey(String key) { this.key = key; }
        public String getChannelId() { return channelId; }
        public void setChannelId(String channelId) { this.channelId = channelId; }
        public int getCommunicationType() { return communicationType; }
        public void setCommunicationType(int communicationType) { this.communicationType = communicationType; }
        public void setFunctionalModule(int functionalModule) { this.functionalModule = functionalModule; }
        public void setGslb(String[] gslb) { this.gslb = gslb; }
        public void setTurn(RTCAuthInfo_Data_Turn turn) { this.turn = turn; }
        public String getJoinUserName() { return joinUserName; }

        /**
         * True only for 2; 1, any other value and the default 0 of an unset field all count as not
         * meeting.
         */
        public boolean isMeetingModule() {
            return functionalModule == 2;
        }

        /**
         * Username and password pair held under turn and serialized with the rest of the tree.
         */
        public static class RTCAuthInfo_Data_Turn implements Serializable {
            public String username;
            public String password;

            public void setUsername(String username) { this.username = username; }
            public void setPassword(String password) { this.password = password; }
        }
    }
}
