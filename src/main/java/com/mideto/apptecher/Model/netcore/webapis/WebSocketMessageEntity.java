/*
 * Only public fields; RtcChannelId and CommandBusinessData stay null unless something fills them.
 */
package com.mideto.apptecher.Model.netcore.webapis;

/**
 * Web socket 指令（信封中 Message 字段的内容）
 */
public class WebSocketMessageEntity {
    public String RtcChannelId;
    public String CommandBusinessData;
}
