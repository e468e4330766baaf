/*
 * Stand-in for the Alibaba RTC SDK's subscriber record (org.webrtc.alirtcInterface).
 */
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
}
