/*
 * Keeps one lazily created, process-wide Java-WebSocket connection and forwards each received text
 * frame to a single registered WebSocketNotify. getInstance builds the address from the stored
 * wsBaseUrl config plus a path, then blocks until the connect attempt ends. If setNotify has not
 * been called, incoming messages are only logged. Open, close and error events are only logged.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import android.util.Log;

import com.mideto.apptecher.Model.mmkv.MmkvTools;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {
    private WebSocketNotify notify;
    private static volatile JWebSocketClient instance;

    /**
     * Uses double-checked locking on the volatile field. The url matters only on the first
     * successful call; later calls with any non-empty url return the same instance. A null or
     * empty url returns null even when an instance already exists. If the blocking connect is
     * interrupted, the instance is still stored and returned.
     */
    public static JWebSocketClient getInstance(String url) {
        if (url != null && !url.isEmpty()) {
            if (instance == null) {
                synchronized (JWebSocketClient.class) {
                    if (instance == null) {

                        MmkvTools mmkvTools = MmkvTools.getInstance();
                        String wsBaseUrl = mmkvTools.getAppServerConfigs("wsBaseUrl");
                        url = wsBaseUrl + url;
                        URI uri = URI.create(url);
                        instance = new JWebSocketClient(uri);
                        try {
                            instance.connectBlocking();
                        } catch (InterruptedException e) {
                            Log.i("test", "JWebSocketClient " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            return instance;
        }
        return null;
    }

    public void setNotify(WebSocketNotify notify) {
        this.notify = notify;
    }


    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    public void init() {
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e("test", "onOpen()" + handshakedata.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        if (this.notify != null) {
            // The override cannot throw checked exceptions, so an InterruptedException from the
            // listener is printed and swallowed here.
            try {
                this.notify.onReceiveMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("test", "  notify= null");
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e("test", "onClose()=" + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.e("test", "JWebSocketClient onError() = " + ex.getMessage());
    }


}
