/*
 * Stand-in for the Alibaba RTC SDK's participant record (org.webrtc.alirtcInterface).
 */
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
}
