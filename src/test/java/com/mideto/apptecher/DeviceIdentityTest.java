/*
 * Checks how device details and the persisted device UUID are derived, under Robolectric. Every
 * test starts and ends with newProcess, which clears the static UUID cached by both factories
 * through subclasses that can reach the protected field, and deletes the getprop output file, so
 * no state carries from one test to the next. Settings, the phone permission, TelephonyManager and
 * Build are set through shadows before DeviceInfo is read. The UUID tests also clear the device_id
 * preferences to model a fresh install.
 */
package com.mideto.apptecher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mideto.apptecher.Entity.DeviceInfo;
import com.mideto.apptecher.Model.DeviceUuidFactory;
import com.mideto.apptecher.Model.MobileInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;

/** Job 16: MobileInfoModel.getDeviceInfo and both DeviceUuidFactory. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The factories keep their UUID in a static, once per process: a new process starts without it. */
    private static final class AppProcess extends DeviceUuidFactory {
        private AppProcess(Context context) {
            super(context);
        }

        static void start() {
            // Assigning null to the inherited static field models a new process: the next factory
            // has to read the preferences or derive a new id.
            uuid = null;
        }
    }

    private static final class RtcProcess extends com.mideto.apptecher.Model.aliRtc.DeviceUuidFactory {
        private RtcProcess(Context context) {
            super(context);
        }

        static void start() {
            uuid = null;
        }
    }

    /** What the device's getprop prints (src/test/bin/getprop, on the tests' PATH). */
    private static final File GETPROP = new File("target/getprop.txt");

    /**
     * Running both before and after each test keeps a cached UUID or a getprop file from reaching
     * the next test, even when a test fails midway.
     */
    @Before
    @After
    public void newProcess() {
        AppProcess.start();
        RtcProcess.start();
        GETPROP.delete();
    }

    private void androidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static String md5(String text) throws Exception {
        // Formats the digest as 32 lower-case hex digits, left-padded with zeros because
        // BigInteger drops leading zeros; this is the form the unique field is compared against.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    @Test
    public void deviceInfoFromBuildSettingsAndTelephony() throws Exception {
        // A null context still yields a DeviceInfo, only without a model, rather than throwing.
        assertNull(MobileInfoModel.getDeviceInfo(null).model);
        androidId("5d1f0c2a9b8e7d6c");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setImei("861234567890123");
        phone.setSubscriberId("460001234567890");
        phone.setMeid("A1000012345678");
        // Each identifier gets a distinct value, so every assertion below shows which source
        // filled which field.
        ShadowBuild.setSerial("R58M123ABC");

        // no SIM: the device's serial is the serial number and the source of the unique id
        DeviceInfo info = MobileInfoModel.getDeviceInfo(app);
        assertEquals(Build.MODEL, info.model);
        assertEquals(Build.VERSION.RELEASE, info.release);
        assertEquals("35", info.sdkVersion);
        assertEquals("5d1f0c2a9b8e7d6c", info.androidId);
        assertEquals("861234567890123", info.imei);
        assertEquals("460001234567890", info.imsi);
        assertEquals("A1000012345678", info.meid);
        assertEquals("R58M123ABC", info.serialNumber);
        assertEquals(md5("R58M123ABC"), info.unique);

        // the SIM serial, when there is one, is the serial number and the source of the unique id
        phone.setSimSerialNumber("89860012345678901234");
        // Only the SIM serial changed since the first read, so the new serialNumber and unique
        // values can come from it alone.
        info = MobileInfoModel.getDeviceInfo(app);
        assertEquals("89860012345678901234", info.serialNumber);
        assertEquals(md5("89860012345678901234"), info.unique);
    }

    @Test
    public void emptyPropertiesGiveWayToLaterOnes() throws Exception {
        // The lines use getprop's [name]: [value] form; the first two values are empty, so the
        // serial has to come from ro.boot.serialno, and unique is the MD5 of that value.
        Files.write(GETPROP.toPath(), "[ro.serialno]: []\n[gsm.mtk.imei1]: []\n[ro.boot.serialno]: [R58M123ABC]\n".getBytes(UTF_8));
        DeviceInfo info = MobileInfoModel.getDeviceInfo(app);
        assertEquals("R58M123ABC", info.serialNumber);
        assertEquals(md5("R58M123ABC"), info.unique);
    }

    @Test
    public void uuidComesFromTheAndroidIdAndIsKept() {
        androidId("5d1f0c2a9b8e7d6c");
        // nameUUIDFromBytes gives the MD5-based version 3 UUID of the id's bytes, the value the
        // factory is expected to return and to store.
        String fromAndroidId = UUID.nameUUIDFromBytes("5d1f0c2a9b8e7d6c".getBytes(UTF_8)).toString();
        assertEquals(fromAndroidId, new DeviceUuidFactory(app).getDeviceUuidString());
        assertEquals(fromAndroidId, app.getSharedPreferences("device_id", 0).getString("device_id", null));

        // a later process reads the stored id
        AppProcess.start();
        // ANDROID_ID is changed after the cache is cleared, so the test shows that the stored
        // preference wins over a fresh derivation.
        androidId("0123456789abcdef");
        assertEquals(fromAndroidId, new DeviceUuidFactory(app).getDeviceUuidString());

        // fresh install: the RTC factory puts its type digit (1, ANDROID_ID) in front
        app.getSharedPreferences("device_id", 0).edit().clear().commit();
        // commit has already written synchronously, so this factory finds no stored id and derives
        // one from the current ANDROID_ID.
        String rtc = new com.mideto.apptecher.Model.aliRtc.DeviceUuidFactory(app).getDeviceUuidString();
        // The RTC id is the same name-based UUID with its first character replaced; a UUID
        // beginning with 'a' would be stored beginning with '1', with the rest unchanged.
        assertEquals("1" + UUID.nameUUIDFromBytes("0123456789abcdef".getBytes(UTF_8)).toString().substring(1), rtc);
        assertEquals(rtc, app.getSharedPreferences("device_id", 0).getString("device_id", null));
    }

    @Test
    public void theKnownBrokenAndroidIdGivesARandomUuid() {
        androidId("9774d56d682e549c");
        UUID broken = UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes(UTF_8));
        UUID uuid = new DeviceUuidFactory(app).getDeviceUuid();
        // Version 4 is the random UUID type, so the id was not derived from this ANDROID_ID.
        assertNotEquals(broken, uuid);
        assertEquals(4, uuid.version());

        app.getSharedPreferences("device_id", 0).edit().clear().commit();
        String rtc = new com.mideto.apptecher.Model.aliRtc.DeviceUuidFactory(app).getDeviceUuidString();
        // In this case the RTC id begins with 3, not the 1 used for an id derived from ANDROID_ID.
        assertEquals('3', rtc.charAt(0));

        // a device without an ANDROID_ID gets one too
        AppProcess.start();
        app.getSharedPreferences("device_id", 0).edit().clear().commit();
        // A missing ANDROID_ID also has to fall back to a random id; each factory's cache and the
        // preferences are cleared first so that it computes the id afresh.
        androidId(null);
        assertEquals(4, new DeviceUuidFactory(app).getDeviceUuid().version());
        RtcProcess.start();
        app.getSharedPreferences("device_id", 0).edit().clear().commit();
        assertEquals('3', new com.mideto.apptecher.Model.aliRtc.DeviceUuidFactory(app).getDeviceUuidString().charAt(0));
    }
}
