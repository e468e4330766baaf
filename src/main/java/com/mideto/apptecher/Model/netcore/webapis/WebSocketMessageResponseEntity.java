/*
 * Envelope made only of fields. Message holds a second JSON document, which has to be parsed
 * separately into WebSocketMessageEntity.
 */
package com.mideto.apptecher.Model.netcore.webapis;

/**
 * 服务端推送的 web socket 信封
 */
public class WebSocketMessageResponseEntity {
    // RtcChangeToModels 按位组合
    public int ChangeModels;
    // 内层指令 WebSocketMessageEntity 的 JSON
    public String Message;
    /**
     * Shares its name with a field of the inner entity, but the two hold separate values.
     */
    public String CommandBusinessData;
}
