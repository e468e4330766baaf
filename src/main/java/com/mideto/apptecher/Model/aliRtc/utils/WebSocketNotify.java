/*
 * Callback for each received message; implementations may throw InterruptedException.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

/**
 * 接收 JWebSocketClient 收到的消息
 */
public interface WebSocketNotify {
    void onReceiveMessage(String message) throws InterruptedException;
}
