/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.common): the fixed zones. Zone 2
 * uploads to this machine: the stand-in server's upload host. Set it with the system property
 * qiniu.upHost (default http://127.0.0.1:8090/qiniu/upload, the start command's server), e.g.
 * -Dqiniu.upHost=http://127.0.0.1:9000/qiniu/upload; tests set it to their test server.
 */
package com.qiniu.android.common;

public class FixedZone extends Zone {
    /**
     * In Qiniu's SDK zone2 is its South China region, not a local host.
     */
    public static final FixedZone zone2 = new FixedZone("qiniu.upHost", "http://127.0.0.1:8090/qiniu/upload");

    FixedZone(String upHostProperty, String defaultUpHost) {
        super(upHostProperty, defaultUpHost);
    }
}
