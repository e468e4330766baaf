/*
 * Lazily created singleton that reads and writes string values in one MMKV instance named by
 * CONFIGS_ID. Every call looks that instance up again, and MMKV has to be initialised by the app
 * before the first call.
 */
package com.mideto.apptecher.Model.mmkv;

import com.tencent.mmkv.MMKV;

/**
 * 服务端配置（地址、阈值、密钥等）的 MMKV 存取
 */
public class MmkvTools {
    private static final String CONFIGS_ID = "AppServerConfigs";
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile MmkvTools instance;

    public static MmkvTools getInstance() {
        if (instance == null) {
            synchronized (MmkvTools.class) {
                if (instance == null) {
                    instance = new MmkvTools();
                }
            }
        }
        return instance;
    }

    /**
     * 未设置的键返回 ""
     */
    public String getAppServerConfigs(String key) {
        // A missing key yields an empty string, never null.
        return MMKV.mmkvWithID(CONFIGS_ID).decodeString(key, "");
    }

    public void setAppServerConfigs(String key, String value) {
        MMKV.mmkvWithID(CONFIGS_ID).encode(key, value);
    }

    /**
     * An alias that writes to the same store as setAppServerConfigs.
     */
    public void setString(String key, String value) {
        setAppServerConfigs(key, value);
    }
}
