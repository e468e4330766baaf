/*
 * Checks qiNiupload against a StubServer whose files live in a temporary data folder. Every upload
 * is aimed at the server's /qiniu/upload route through the qiniu.upHost system property. One
 * receiver records each local broadcast on QNFileCallback and QNVideoCallback as an "action value"
 * string. Each test gets a token and uploads a temp file, then pumps the main looper until the
 * expected number of broadcasts has arrived. It then checks the returned URL and what the server
 * stored under qiniu/teacher. The property is set in start before any upload and cleared in stop.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.Model.qiNiu.qiNiupload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Job 14: the Qiniu token and upload with its local broadcasts, against the stand-in upload host. */
@RunWith(RobolectricTestRunner.class)
public class QiniuUploadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper and read by awaitBroadcasts; entries keep delivery
     * order, so heard.get(0) is the first broadcast of the test.
     */
    private final List<String> heard = new ArrayList<>();
    private StubServer server;
    private File data;

    @Before
    public void start() throws Exception {
        data = temp.newFolder("data");
        server = Servers.start(data);
        // The assertions on files under data/qiniu/teacher depend on the uploads reaching this
        // route, so the property must be set before any test body runs.
        System.setProperty("qiniu.upHost", server.httpUrl() + "/qiniu/upload");
        // One receiver object is registered for both actions, so file and video broadcasts land in
        // one ordered list.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "value" extra is recorded with the text "null", because
                // getStringExtra returns null and string concatenation prints it.
                heard.add(intent.getAction() + " " + intent.getStringExtra("value"));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(receiver, new IntentFilter("QNFileCallback"));
        broadcasts.registerReceiver(receiver, new IntentFilter("QNVideoCallback"));
    }

    @After
    public void stop() {
        // Cleared so that later test classes in the same JVM do not inherit this upload host.
        System.clearProperty("qiniu.upHost");
        server.stop();
    }

    /**
     * Writes the text as UTF-8 into a new, uniquely named temp file, which TemporaryFolder deletes
     * after the test.
     */
    private File file(String text) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * LocalBroadcastManager delivers on the main looper, which Robolectric runs only when idled.
     * The loop therefore idles it every 50 ms until count broadcasts arrive or 10 s pass. The
     * assertion also fails if more than count arrived, and it prints the heard list as its
     * message.
     */
    private void awaitBroadcasts(int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; heard.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(heard.toString(), count, heard.size());
    }

    @Test
    public void uploadsWithTheConfiguredTokenAndBroadcastsTheUrl() throws Exception {
        String token = new qiNiupload().getToken();
        // The token is expected to begin with the configured access key followed by a colon.
        assertTrue(token, token.startsWith("local-access-key:"));

        File photo = file("face photo");
        String url = new qiNiupload().upload("File_20260801_1.jpg", token, photo, app);
        // The returned URL is the CDN domain followed by the key, unchanged.
        assertEquals("https://media-cdn.example/File_20260801_1.jpg", url);
        awaitBroadcasts(1);
        assertEquals("QNFileCallback " + url, heard.get(0));
        // Byte-for-byte comparison of the uploaded file with the copy the server wrote under
        // data/qiniu/teacher/<key>.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(data, "qiniu/teacher/File_20260801_1.jpg").toPath()));

        // A key starting with "video" is expected to broadcast on QNVideoCallback rather than
        // QNFileCallback. Waiting for 2 counts the earlier photo broadcast as well.
        String videoUrl = new qiNiupload().upload("video_20260801_1.mp4", token, file("clip"), app);
        awaitBroadcasts(2);
        assertEquals("QNVideoCallback " + videoUrl, heard.get(1));
        assertTrue(new File(data, "qiniu/teacher/video_20260801_1.mp4").isFile());
    }

    @Test
    public void badTokenBroadcastsFailureAndStoresNothing() throws Exception {
        // Replaces the stored secret, so the token signed with it is refused. The upload must then
        // broadcast the failure text as its value and leave no file behind.
        MmkvTools.getInstance().setAppServerConfigs("QiNiuSecret", "another-secret");
        String token = new qiNiupload().getToken();
        // The returned URL is ignored here; only the broadcast and the missing file are checked.
        new qiNiupload().upload("File_bad.jpg", token, file("photo"), app);
        awaitBroadcasts(1);
        assertEquals("QNFileCallback 上传失败", heard.get(0));
        assertFalse(new File(data, "qiniu/teacher/File_bad.jpg").exists());

        // without a key pair in the settings there is no token
        MmkvTools.getInstance().setAppServerConfigs("QiNiuKey", "");
        // With an empty QiNiuKey, getToken returns the empty string instead of a signed token.
        assertEquals("", new qiNiupload().getToken());
    }

    @Test
    public void emptyKeyUploadsUnderATimeName() throws Exception {
        // With an empty key the URL must end in "test_" plus digits. The stored name is the part
        // after the last slash.
        String url = new qiNiupload().upload("", new qiNiupload().getToken(), file("x"), app);
        assertTrue(url, url.matches("https://media-cdn\\.example/test_\\d+"));
        File stored = new File(data, "qiniu/teacher/" + url.substring(url.lastIndexOf('/') + 1));
        // No broadcast is awaited in this test, so it polls the file system for up to 10 s until
        // the stored file appears.
        for (long end = System.currentTimeMillis() + 10_000; !stored.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(stored.exists());
    }
}
