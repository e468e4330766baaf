/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.common): the fixed zones.
 */
package com.qiniu.android.common;

public class FixedZone extends Zone {
    public static final FixedZone zone2 = new FixedZone("upload-z2.qiniup.com");

    FixedZone(String upHost) {
        super(upHost);
    }
}
