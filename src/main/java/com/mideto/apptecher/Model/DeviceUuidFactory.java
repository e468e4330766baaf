/*
 * Produces one UUID per install, cached in a static field and persisted in the "device_id"
 * preferences file. The first constructor call loads the stored string, or else derives a
 * name-based UUID from ANDROID_ID, falling back to a random one when ANDROID_ID is null or equals
 * one excluded value, and writes it back. Later instances reuse the static value, so a constructor
 * must run before the getters return it. AppPublicModel uses the string form to name its cached
 * AES entries.
 */
package com.mideto.apptecher.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

    //ANDROID_ID
    private static final String TYPE_ANDROID_ID = "1";

    //IMEI
    private static final String TYPE_DEVICE_ID = "2";

    //随机数字
    private static final String TYPE_RANDOM_UUID = "3";

    /**
     * Records which source produced the UUID; here it is only logged.
     */
    private static String deviceType = "0";

    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;

    public DeviceUuidFactory(Context context) {

        // Double-checked locking on the class lets only one thread load or create the UUID, while
        // later constructions skip the lock.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case
                        // fall back on a random UUID
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {

                                deviceType = TYPE_ANDROID_ID;

                                // A name-based UUID (version 3) means the same ANDROID_ID always
                                // maps to the same UUID, even after the preferences are cleared.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                deviceType = TYPE_RANDOM_UUID;

                                // A random UUID differs on each generation, so it stays stable
                                // only through the value saved in preferences.
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {

                            deviceType = TYPE_RANDOM_UUID;

                            uuid = UUID.randomUUID();

                        } finally {
                            Log.e("deviceType", deviceType);
                            uuid = UUID.fromString(uuid.toString());
                        }

                        // Write the value out to the prefs file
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
            // This fixed string is returned only while no UUID has been set.
            return "Android_HiNetCloud_UUID_Default";
        } else {
            return uuid.toString();
        }
    }
}
