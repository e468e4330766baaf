/*
 * Creates one UUID per process for the device and saves it in shared preferences so that later
 * runs reuse it. The constructor fills the static uuid under a class-wide lock with a double null
 * check, and the getters only read it. A stored string is parsed as it is. Without one, the code
 * builds a name-based UUID from the Android ID, or a random UUID when that ID is null, equals one
 * excluded value or cannot be encoded. It then overwrites the first character with a type digit
 * and saves the result.
 */
package com.mideto.apptecher.Model.aliRtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    // 区分设备类型的标识，放在UUID的首位
    private static String deviceType = "0";
    private static final String TYPE_ANDROID_ID = "1";
    private static final String TYPE_DEVICE_ID = "2";
    private static final String TYPE_RANDOM_UUID = "3";
    /**
     * Shared by all instances, so once it is set, every later constructor call skips all of the
     * work below.
     */
    protected static UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    // A saved value already carries its type digit, so it is parsed without any
                    // change.
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                deviceType = TYPE_ANDROID_ID;
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                deviceType = TYPE_RANDOM_UUID;
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            deviceType = TYPE_RANDOM_UUID;
                            uuid = UUID.randomUUID();
                        } finally {
                            // Runs after every branch and puts the type digit in place of the first
                            // hex digit of the string form (a UUID has 36 characters) before parsing it again.
                            uuid = UUID.fromString(deviceType + uuid.toString().substring(1));
                        }
                        // commit() writes synchronously, so the next process finds the id and
                        // takes the parse branch, which keeps the value stable across launches.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public String getDeviceUuidString() {
        if (uuid == null) {
            // Reached only before any constructor has run in this process.
            return "Android_HiNetCloud_UUID_Default";
        }
        return uuid.toString();
    }
}
