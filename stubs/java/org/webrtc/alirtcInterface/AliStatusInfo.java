/*
 * Stand-in for the Alibaba RTC SDK's participant status (org.webrtc.alirtcInterface).
 */
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
    public String user_id;
    public AliStatus status = new AliStatus();

    public static class AliStatus {
        public boolean audio_disabled;
        public boolean video_disabled;
    }
}
