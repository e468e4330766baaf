/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.common): an upload zone is the
 * address of its upload host.
 */
package com.qiniu.android.common;

public class Zone {
    final String upHost;

    Zone(String upHost) {
        this.upHost = upHost;
    }

    public String getUpHost() {
        return upHost;
    }
}
