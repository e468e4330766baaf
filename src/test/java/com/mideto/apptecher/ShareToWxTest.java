/*
 * Tests ShareToWxModel.ShareToWx by capturing the activity start it causes and decoding the
 * request from the intent extras with the SDK's own SendMessageToWX.Req. installWeChat must run
 * first, so the SDK finds a correctly signed com.tencent.mm package and launches its entry
 * activity. Native graphics mode makes bitmap pixels and PNG compression real, so the 32 KB
 * threshold on the thumbnail is tested with true sizes.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.mideto.apptecher.Entity.AppPublicEntity;
import com.mideto.apptecher.Model.ShareToWxModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

/**
 * Job 13: ShareToWx builds the request and hands it to the served WeChat SDK. With WeChat present
 * (a package com.tencent.mm signed as the SDK checks it) the SDK starts WeChat's entry activity
 * with the request in its extras, which the SDK's own Req(Bundle) reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToWxTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opaque random pixels, seeded by size, so each size always gives the same image, and one that
     * PNG barely compresses.
     */
    private static Bitmap noise(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // OR-ing 0xff000000 sets alpha to fully opaque, whatever the random value.
                bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored; the tests expect thumbData to match
        // this encoding exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
        return out.toByteArray();
    }

    private void installWeChat() throws Exception {
        // the signature the SDK requires of WeChat, as the SDK itself holds it
        Field known = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        known.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Signature(String) takes the signature as hex characters.
        weChat.signatures = new Signature[]{new Signature((String) known.get(null))};
        // Registers the package with Robolectric's package manager, so the SDK's lookup for
        // com.tencent.mm finds it.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * The content and destination types are passed in as given; the method returns the next
     * started activity, or null if nothing was started.
     */
    private Intent share(String contentType, String shareTo, Bitmap cover, Bitmap smallCover) {
        ShareToWxModel.ShareToWxEntity entity = new ShareToWxModel.ShareToWxEntity();
        entity.ContentType = contentType;
        entity.ContentUrl = "http://127.0.0.1:8090/files/videos/1.mp4";
        entity.Title = "第一课";
        entity.Description = "课堂视频";
        entity.ShareToType = shareTo;
        new ShareToWxModel().ShareToWx(app, entity, cover, smallCover);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sharesAVideoToFriendsThroughWeChat() throws Exception {
        installWeChat();
        Bitmap cover = noise(40);
        // A precondition: a 40x40 noise image stays within 32 KB as PNG, so the main cover should
        // be used.
        assertTrue(png(cover).length <= 32 * 1024);
        // "视频" with "好友" is expected to give a video object sent to a chat session.
        Intent sent = share("视频", "好友", cover, noise(8));

        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // The SDK's own constructor reads the request back from the bundle, so this decodes it the
        // same way the receiving side would.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://127.0.0.1:8090/files/videos/1.mp4", ((WXVideoObject) req.message.mediaObject).videoUrl);
        assertEquals("第一课", req.message.title);
        assertEquals("课堂视频", req.message.description);
        assertArrayEquals(png(cover), req.message.thumbData);
        // The transaction must be "video" followed by digits; the value itself is shown if it
        // fails.
        assertTrue(req.transaction, req.transaction.matches("video\\d+"));
        // userOpenId is expected to carry the app's WeChat app id.
        assertEquals(AppPublicEntity.WX_APP_ID, req.userOpenId);
    }

    @Test
    public void aWebPageToTheTimelineTakesTheSmallCoverPast32KB() throws Exception {
        installWeChat();
        // 120x120 opaque pixels are 57,600 bytes raw, and noise keeps the PNG above 32 KB, which
        // the next assert checks.
        Bitmap cover = noise(120);
        Bitmap smallCover = noise(16);
        assertTrue(png(cover).length > 32 * 1024);
        // "网页" with "朋友圈" is expected to give a web page object sent to the timeline.
        SendMessageToWX.Req req = new SendMessageToWX.Req(share("网页", "朋友圈", cover, smallCover).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://127.0.0.1:8090/files/videos/1.mp4", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // With the cover over the limit, the small cover's PNG must be the thumbnail.
        assertArrayEquals(png(smallCover), req.message.thumbData);
    }
}
