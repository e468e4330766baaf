/*
 * Tests for the device-bound encryption helpers of AppPublicModel and CloudUtility and for some of
 * their other utilities. roundTrip is the shared path: it encrypts an AES key and IV the way the
 * server does, with the local RSA public key, and stores them in MmkvTools under keys made from
 * the device UUID. It then runs the helper's decrypt steps, expects the stored values to be
 * plaintext afterwards, and checks that the helper's encryption opens with CrossPlatformEncryption
 * under that key and IV. The other tests cover the date list, the app icon, request signing, JSON
 * posts that carry WebView cookies, and the downloader.
 */
package com.mideto.apptecher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.CrossPlatformEncryption;
import com.mideto.apptecher.Model.DeviceUuidFactory;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.Model.netcore.coreUtilities.CloudUtility;
import com.mideto.apptecher.Model.netcore.coreUtilities.HttpDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;

import stubserver.StubServer;

/** Job 15: the secure channel helpers of AppPublicModel and CloudUtility. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Settings reach the same MmkvTools singleton the helpers use, so values written here are the
     * ones they read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MmkvTools settings = MmkvTools.getInstance();

    @Before
    public void device() {
        // A fixed device id keeps DeviceUuidFactory, and with it the storage key names, the same
        // within and across tests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1f0c2a9b8e7d6c");
    }

    /** As the server sends a value: Base64 of the RSA ciphertext (local public key) of the value's Base64 text. */
    private static String fromServer(String value, String publicKey) throws Exception {
        // PKCS#1 v1.5 padding on one block: the 44-byte Base64 of a 32-byte key fits any RSA key
        // of 512 bits or more.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key comes as Base64 of an X.509 SubjectPublicKeyInfo, which KeyFactory
        // accepts as it is.
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        return Base64.getEncoder().encodeToString(rsa.doFinal(Base64.getEncoder().encode(value.getBytes(UTF_8))));
    }

    private void roundTrip(String publicKey, Runnable decryptKeyAndIv, UnaryOperator<String> encrypt) throws Exception {
        // The same UUID the helpers use, so the names written below are the ones they look up.
        String uuid = new DeviceUuidFactory(app).getDeviceUuidString();
        // Both values are ASCII, so the key and IV are 32 and 16 bytes long, the sizes of an
        // AES-256 key and one AES block.
        String aesKey = "k3y-0f-the-server-32-characters!";
        String aesIv = "iv-16-characters";
        // Names follow "UUID_<uuid>_AES_KEY" and "UUID_<uuid>_AES_IV"; the stored values are
        // ciphertexts until the decrypt step runs.
        settings.setAppServerConfigs("UUID_" + uuid + "_AES_KEY", fromServer(aesKey, publicKey));
        settings.setAppServerConfigs("UUID_" + uuid + "_AES_IV", fromServer(aesIv, publicKey));
        // The decrypt calls are expected to overwrite each stored ciphertext with its plaintext
        // under the same name, which the next two asserts read.
        decryptKeyAndIv.run();
        assertEquals(aesKey, settings.getAppServerConfigs("UUID_" + uuid + "_AES_KEY"));
        assertEquals(aesIv, settings.getAppServerConfigs("UUID_" + uuid + "_AES_IV"));

        // The encrypt step receives the UUID so each helper can be told which stored key and IV to
        // use.
        String sealed = encrypt.apply(uuid);
        assertNotEquals("教师 teacher 42", sealed);
        assertEquals("教师 teacher 42", new CrossPlatformEncryption().decrypt(sealed, aesKey, aesIv));
    }

    @Test
    public void appPublicModelRoundTrip() throws Exception {
        // The key pair must be made once and reused: a second call returns the same public key.
        String publicKey = AppPublicModel.GetLocalRSAPublicKey(app);
        assertEquals(publicKey, AppPublicModel.GetLocalRSAPublicKey(app));
        roundTrip(publicKey, () -> {
            AppPublicModel.DecryptServerAesKeyValue(app);
            AppPublicModel.DecryptServerAesIvValue(app);
        }, uuid -> {
            // RefUUIDString is static and selects the stored key and IV; it is set to the UUID
            // used in roundTrip.
            AppPublicModel.RefUUIDString = uuid;
            return AppPublicModel.EncryptValueByAesKeyIv("教师 teacher 42");
        });
    }

    @Test
    public void cloudUtilityRoundTripWithThePairMadeForThePrivateKey() throws Exception {
        // The private key must be stable across calls, and the public key from the same helper
        // must be its pair, or the decrypt step would fail.
        String privateKey = CloudUtility.GetLocalRSAPrivateKey(app);
        assertEquals(privateKey, CloudUtility.GetLocalRSAPrivateKey(app));
        roundTrip(CloudUtility.GetLocalRSAPublicKey(app), () -> {
            CloudUtility.DecryptServerAesKeyValue(app);
            CloudUtility.DecryptServerAesIvValue(app);
        }, uuid -> {
            CloudUtility.RefUUIDString = uuid;
            return CloudUtility.EncryptValueByAesKeyIv("教师 teacher 42");
        });
    }

    @Test
    public void oneCipherInstanceTakesEachKeyAndIvAsGiven() throws Exception {
        // One instance encrypts with two key and IV sizes in turn; its second result must equal a
        // fresh instance's, so no key or IV may carry over between calls.
        CrossPlatformEncryption shared = new CrossPlatformEncryption();
        String sealed = shared.encrypt("教师 teacher 42", "k3y-0f-the-server-32-characters!", "iv-16-characters");
        assertEquals("教师 teacher 42", shared.decrypt(sealed, "k3y-0f-the-server-32-characters!", "iv-16-characters"));
        // a shorter key and IV afterwards are padded with zeros, as a new instance pads them
        assertEquals(new CrossPlatformEncryption().encrypt("教师 teacher 42", "short-key", "short-iv"),
                shared.encrypt("教师 teacher 42", "short-key", "short-iv"));
    }

    @Test
    public void lastThirtyDaysInTheDevicesZone() {
        // The default zone is process-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so its day boundary differs from UTC by a half hour, which would
        // show up if the code mixed zones.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Expected: 30 entries in yyyy/MM/dd form, newest first, today and then 24 hours
            // earlier in the device's default zone.
            List<String> dates = AppPublicModel.getDatesByYearAndMonth(2026, 12);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            assertEquals(30, dates.size());
            assertEquals(format.format(new Date()), dates.get(0));
            assertEquals(format.format(new Date(System.currentTimeMillis() - 86_400_000L)), dates.get(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void appIconAsABitmap() {
        // the app has no icon of its own: the system's default is an adaptive icon
        Bitmap icon = CloudUtility.getBitmap(app);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
    }

    private static String md5(String text) throws Exception {
        // Signum 1 reads the digest as positive, and %032x keeps leading zeros, which gives the
        // usual 32-digit lowercase hex.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    @Test
    public void signatureSortsTheFieldsAndAddsTheSecret() throws Exception {
        // Worked example: "page=2&courseId=7" is sorted by name to courseId then page, zz_appkey
        // and zz_timestamp sort last, the secret is appended unsorted, and the MD5 is uppercased.
        assertEquals(md5("courseId=7&page=2&zz_appkey=key1&zz_timestamp=1700000000000&zz_appsecret=secret1").toUpperCase(),
                AppPublicModel.GetSignature("page=2&courseId=7", "key1", "secret1", "1700000000000"));
        // With an empty query only the app key, timestamp and secret are signed.
        assertEquals(md5("zz_appkey=key1&zz_timestamp=1700000000000&zz_appsecret=secret1").toUpperCase(),
                AppPublicModel.GetSignature("", "key1", "secret1", "1700000000000"));
        // MD5 alone returns lowercase hex, unlike GetSignature.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppPublicModel.MD5("abc"));
    }

    @Test
    public void postsJsonWithTheWebViewsCookies() throws Exception {
        // A server in its own subfolder; this test stops it in finally instead of using an @After
        // method.
        StubServer server = Servers.start(temp.newFolder());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        server.route("/api/echo", exchange -> {
            // Records the Cookie header and the body in one string; a missing header would show as
            // "null", and the comparison below would fail.
            received.add(exchange.getRequestHeaders().getFirst("Cookie") + " " + StubServer.body(exchange));
            StubServer.json(exchange, 200, "{}");
        });
        try {
            String url = server.httpUrl() + "/api/echo";
            // The cookie is set only in the WebView CookieManager, so the expected header proves
            // the post reads from there.
            CookieManager.getInstance().setCookie(url, "session=abc");
            AppPublicModel.PostJsonDataToWebApi(url, new JSONObject().put("name", "张三"), null);
            // poll waits at most 10 seconds and returns null if no request came, so the test fails
            // instead of hanging.
            assertEquals("session=abc {\"name\":\"张三\"}", received.poll(10, TimeUnit.SECONDS));
            CloudUtility.PostJsonDataToWebApi(url, new JSONObject().put("id", 7), null);
            assertEquals("session=abc {\"id\":7}", received.poll(10, TimeUnit.SECONDS));

            // the downloader gives each URL's text on its own, and null for an HTTP error
            server.route("/notes", exchange -> StubServer.send(exchange, 200, "text/plain", "lesson 1\nlesson 2".getBytes(UTF_8)));
            HttpDownloader downloader = new HttpDownloader();
            // Each line comes back followed by a newline, even though the served text has no
            // trailing one.
            assertEquals("lesson 1\nlesson 2\n", downloader.downloadFiles(server.httpUrl() + "/notes"));
            // A second call on the same downloader must give the same text, so nothing may carry
            // over from the first download.
            assertEquals("lesson 1\nlesson 2\n", downloader.downloadFiles(server.httpUrl() + "/notes"));
            // No route is registered for /missing, so the server answers with an error status and
            // null is expected.
            assertNull(downloader.downloadFiles(server.httpUrl() + "/missing"));
            try {
                // A blank URL must throw an exception whose message names webApiUrl. fail() throws
                // an AssertionError, which is not an Exception, so the catch cannot swallow it.
                AppPublicModel.PostJsonDataToWebApi(" ", new JSONObject(), null);
                fail();
            } catch (Exception e) {
                assertTrue(e.getMessage().contains("webApiUrl"));
            }
        } finally {
            server.stop();
        }
    }
}
