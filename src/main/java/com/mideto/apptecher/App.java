/*
 * Runs at process start: initializes MMKV before any MmkvTools call, then reads the bundled
 * properties asset and copies each key into the server config store only when the stored value is
 * empty, so values saved earlier survive a restart.
 */
package com.mideto.apptecher;

import android.app.Application;
import android.text.TextUtils;

import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 初始化 MMKV，并把 assets 中随包的服务端配置写入尚未设置的键
 */
public class App extends Application {
    private static final String SETTINGS_ASSET = "app_server_configs.properties";

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        Properties settings = new Properties();
        // A UTF-8 Reader keeps non-ASCII values intact; a missing or unreadable asset stops
        // startup with IllegalStateException.
        try (Reader reader = new InputStreamReader(getAssets().open(SETTINGS_ASSET), StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MmkvTools tools = MmkvTools.getInstance();
        for (String key : settings.stringPropertyNames()) {
            if (TextUtils.isEmpty(tools.getAppServerConfigs(key))) {
                tools.setAppServerConfigs(key, settings.getProperty(key));
            }
        }
    }
}
