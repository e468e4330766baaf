/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.common): an upload zone is the
 * address of its upload host. The address is a setting, a Java system property read at each
 * upload, with a default.
 */
package com.qiniu.android.common;

public class Zone {
    final String upHostProperty;
    final String defaultUpHost;

    Zone(String upHostProperty, String defaultUpHost) {
        this.upHostProperty = upHostProperty;
        this.defaultUpHost = defaultUpHost;
    }

    /** The upload URL (scheme, host, port and path). */
    public String getUpHost() {
        return System.getProperty(upHostProperty, defaultUpHost);
    }
}
