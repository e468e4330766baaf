/*
 * Drives DetectLoginActivity end to end. detect launches it with a JSON payload and a front
 * camera; show turns a drawn face into one NV21 preview frame for the camera the activity opened;
 * the activity's recognition against the face service of the server started in setUp then decides
 * which result screen opens. Tests open that screen with open and read its texts, the logged MMKV
 * entries, the countdown and the retry. The DeviceCamera shadow, the per-test server and the main
 * looper advanced by idleUntil are shared by every step, so each test builds its activities in
 * sequence.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideto.apptecher.Model.baidu.APIService;
import com.mideto.apptecher.Model.mmkv.MmkvTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Jobs 6 and 7: DetectLoginActivity fed with camera frames (NV21, as the front camera of a portrait
 * phone gives them) holding drawn faces, the face service of the stand-in server, the result screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceRecognitionTest.DeviceCamera.class)
public class FaceRecognitionTest {
    static final String FACES = "stubs/server/data/faces/";
    static final String TEACHER = FACES + "group_teacher/T1001.png";
    static final String OTHER_TEACHER = FACES + "group_teacher/T1002.png";
    static final String CLIENT = FACES + "group_client/AB1234567.png";
    static final String STRANGER = "src/test/resources/faces/stranger.png";
    // face sizes in the upright 480x640 picture: the detection region is 330 pixels wide there
    static final int SMALL = 100, LARGE = 300, GOOD = 250;
    /**
     * A kaoqin payload; the started screen's extras and the retried payload are compared with
     * these fields key by key.
     */
    static final String KAOQIN = "{\"facetype\":\"kaoqin\",\"userid\":\"T1001\",\"CurrentName\":\"张老师\",\"DakaType\":\"local\","
            + "\"ShopName\":\"一号店\",\"Situation\":\"北京\",\"title\":\"上班\",\"TYPE\":\"1\",\"UCK\":\"k1\",\"yuming\":\"y\"}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;

    /** the device's camera: records the camera the app opens, so the test can deliver its frames */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera the activity opened; setUp and detect clear it
         * so that frames never go to a camera from an earlier activity.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera, so the returned camera behaves normally and only its
            // reference is recorded.
            opened = ShadowCamera.open(id);
            return opened;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server rooted in its own temporary folder, and tearDown stops it.
        server = Servers.start(temp.newFolder());
        DeviceCamera.opened = null;
        // DetectLoginActivity opens the camera only with this permission;
        // cameraPermissionIsAskedWhenNotGranted denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 rounds of 100 ms looper time plus 50 ms of real sleep, about 10 s of
        // wall clock, so work off the main thread can finish and post back; the final assert fails
        // the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static DetectLoginActivity detect(String payload, int isdevorrelease) throws Exception {
        // isdevorrelease is passed through to the activity; the tests use 2, and 1 for the group
        // with no registered faces.
        Intent intent = new Intent().putExtra("result", payload).putExtra("isdevorrelease", isdevorrelease);
        DeviceCamera.opened = null;
        // the only camera, in front; added again each time as the shadow's setDisplayOrientation changes it
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Frames built by show assume this 270-degree front camera.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // setup runs the activity through resume, but the camera opens afterwards, so the loop
        // waits for it and then gives the preview one more second of looper time.
        DetectLoginActivity activity = Robolectric.buildActivity(DetectLoginActivity.class, intent).setup().get();
        idleUntil(() -> DeviceCamera.opened != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** one preview frame: the face picture (none when null) side pixels wide on a plain background */
    private static void show(String face, int side) throws Exception {
        // The picture is drawn upright, 480 wide and 640 high, as the user appears on a portrait
        // screen.
        Bitmap upright = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(0xFF8CD2FF);
        if (face != null) {
            try (InputStream in = new FileInputStream(face)) {
                Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), side, side, true);
                // Centres the face at (195, 252); GOOD = 250 puts its top-left corner at (70,
                // 127).
                canvas.drawBitmap(picture, 195 - side / 2f, 252 - side / 2f, null);
            }
        }
        int[] argb = new int[480 * 640];
        upright.getPixels(argb, 0, 480, 0, 0, 480, 640);
        // the sensor of a front camera mounted at 270 degrees sees the picture turned a quarter clockwise
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // NV21 is a 640x480 Y plane followed by interleaved V/U pairs at half resolution in both
        // directions: 640*480*3/2 = 460800 bytes.
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                int c = argb[y * 480 + x], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
                // An upright column becomes a sensor row, and upright rows run backwards along the
                // sensor row: upright (0, 0) lands at sensor (639, 0).
                int sx = 639 - y, sy = x;
                // Integer BT.601 luma with the +16 offset of limited range.
                nv21[sy * 640 + sx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2x2 block of sensor pixels shares one chroma pair, taken from its top-left
                // pixel.
                if (sx % 2 == 0 && sy % 2 == 0) {
                    // Chroma starts after the 307200-byte Y plane; each chroma row covers two
                    // sensor rows in 640 bytes (320 V/U pairs), so an even sx is the byte offset
                    // within that row.
                    int uv = 640 * 480 + sy / 2 * 640 + sx;
                    // NV21 stores V, the red difference, before U.
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        // Hands the frame synchronously to the preview callback the activity registered.
        shadowOf(DeviceCamera.opened).invokePreviewCallback(nv21);
    }

    private static Intent awaitNextScreen(Activity activity) throws InterruptedException {
        // peek leaves the intent queued, so the following get returns that same intent.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** recognises face in a new detection screen and returns the screen it opens */
    private static Intent recognise(String payload, int isdevorrelease, String face) throws Exception {
        DetectLoginActivity activity = detect(payload, isdevorrelease);
        show(face, GOOD);
        Intent next = awaitNextScreen(activity);
        // The detection screen finishes itself once it has opened a result screen.
        assertTrue(activity.isFinishing());
        return next;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        // Builds whatever activity class the intent names and passes it the intent, so its extras
        // reach the screen.
        return (T) Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** every entry the app logged in MMKV under logid */
    private static String mmkvLog(String logid) throws Exception {
        // Reads the file under filesDir/mmkv named by the URL-encoded logid as Properties and
        // joins all its values into one string, which callers search with contains.
        Properties log = new Properties();
        // URL encoding turns the slashes that today() puts into log ids into %2F, so the id stays
        // a single file name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv/" + URLEncoder.encode(logid, "UTF-8"));
        try (InputStream in = new FileInputStream(file)) {
            log.load(in);
        }
        return log.values().toString();
    }

    private static String today() {
        // The same yyyy/MM/dd form the app puts into its log ids.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    @Test
    public void attendanceGivesTipsThenRecognisesTheTeacher() throws Exception {
        DetectLoginActivity activity = detect(KAOQIN, 2);
        // SMALL is 100 px against the 330 px detection region, so the activity asks the user to
        // come closer.
        show(TEACHER, SMALL);
        assertEquals("请靠近一点", text(activity, R.id.name_text_view));
        Thread.sleep(1100); // tips change at most once a second
        show(TEACHER, LARGE);
        assertEquals("请离远一点", text(activity, R.id.name_text_view));
        // Neither tip frame may start a result screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        show(TEACHER, GOOD);
        Intent next = awaitNextScreen(activity);
        assertEquals(LoginResultActivity.class, shadowOf(next).getIntentClass());
        assertEquals("T1001", next.getStringExtra("uid"));
        assertEquals("张老师", next.getStringExtra("user_info"));
        // 80 is the pass mark these tests check scores against; a matching face scores above it.
        assertTrue(next.getDoubleExtra("score", 0) > 80);
        assertEquals(KAOQIN, next.getStringExtra("Loginresult"));
        // The log id joins uid, date and facetype.
        assertTrue(mmkvLog("T1001-" + today() + "-kaoqin").contains("张老师于"));
        assertTrue(mmkvLog("T1001-" + today() + "-kaoqin").contains("上班-本地打卡操作,人脸识别成功"));

        LoginResultActivity result = open(next);
        assertEquals("人脸识别成功", text(result, R.id.result_tv));
        assertEquals("用户账号：T1001", text(result, R.id.uid_tv));
        assertEquals("识别人员：张老师", text(result, R.id.name_tv));
        assertEquals("识别类型：考勤打卡", text(result, R.id.type_tv));
        assertEquals("识别地址：一号店", text(result, R.id.localhost_tv));
        Bitmap head = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.head_iv)).getDrawable()).getBitmap();
        // The head image is the face crop, about GOOD pixels wide; the 2 px delta allows for
        // rounding in scaling and cropping.
        assertEquals(GOOD, head.getWidth(), 2);
    }

    @Test
    public void failureScreenTellsWhyRetriesAndCountsDown() throws Exception {
        Intent next = recognise(KAOQIN, 2, OTHER_TEACHER);
        assertEquals(LoginfalseResultActivity.class, shadowOf(next).getIntentClass());
        assertEquals("T1002", next.getStringExtra("uid"));
        LoginfalseResultActivity failure = open(next);
        assertEquals("考勤打卡失败，当前人员同底图不匹配!", text(failure, R.id.result_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the 30 s countdown the label reads 29.
        assertEquals("29秒后自动退出", text(failure, R.id.countdown_tv));

        // Retry opens a new detection screen carrying the same payload fields and closes the
        // failure screen.
        failure.resetsaomiaoBtn.performClick();
        Intent retry = shadowOf(failure).getNextStartedActivity();
        assertEquals(DetectLoginActivity.class, shadowOf(retry).getIntentClass());
        JSONObject payload = new JSONObject(retry.getStringExtra("result"));
        JSONObject sent = new JSONObject(KAOQIN);
        for (String key : new String[]{"facetype", "userid", "title", "TYPE", "UCK", "DakaType", "ShopName", "Situation", "CurrentName", "yuming"}) {
            assertEquals(key, sent.getString(key), payload.getString(key));
        }
        assertTrue(failure.isFinishing());

        LoginfalseResultActivity waiting = open(next);
        // A fresh failure screen has to stay open through 29 s and finish at 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(waiting.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waiting.isFinishing());
        LoginfalseResultActivity back = open(next);
        back.backBtn.performClick();
        assertTrue(back.isFinishing());

        // a stranger, on the attempt after one the face service refused (110: the token is renewed)
        Supplier<Object> token = () -> RtcMeetingTest.state(APIService.getInstance(), "accessToken");
        Object before = token.get();
        DetectLoginActivity activity = detect(KAOQIN, 2);
        // Waits for the token fetched on start, so it belongs to the server that is about to be
        // replaced.
        idleUntil(() -> token.get() != null && !token.get().equals(before));
        Object refused = token.get();
        server.stop();
        server = Servers.start(temp.newFolder());
        show(STRANGER, GOOD);
        // The first frame is refused because the new server does not know the token, which makes
        // the activity fetch another; waiting for that change ensures the second frame uses a
        // token this server issued.
        idleUntil(() -> !refused.equals(token.get()));
        show(STRANGER, GOOD);
        Intent stranger = awaitNextScreen(activity);
        assertEquals(LoginfalseResultActivity.class, shadowOf(stranger).getIntentClass());
        assertTrue(stranger.getDoubleExtra("score", 100) < 80);
        assertTrue(text(open(stranger), R.id.result_tv).startsWith("考勤打卡失败"));
    }

    static final String KAIKA = "{\"facetype\":\"kaika\",\"cbcode\":\"AB-1234567\",\"cbid\":\"9\",\"cbtype\":\"1\","
            + "\"ctname\":\"王小明\",\"operatorid\":\"o1\",\"operatorname\":\"赵经理\",\"Situation\":\"上海\"}";

    @Test
    public void orderFlowsSearchTheClientGroupForTheCbcodeWithoutHyphen() throws Exception {
        // The payload's cbcode AB-1234567 is searched as AB1234567, the client picture's name,
        // while the extras keep the hyphenated form.
        Intent next = recognise(KAIKA, 2, CLIENT);
        assertEquals(LoginResultActivity.class, shadowOf(next).getIntentClass());
        assertEquals("AB1234567", next.getStringExtra("uid"));
        assertEquals("AB-1234567", next.getStringExtra("cbcode"));
        LoginResultActivity result = open(next);
        assertEquals("人脸识别成功", text(result, R.id.result_tv));
        // The uid line shows the last six characters of the order code.
        assertEquals("订单尾号：234567", text(result, R.id.uid_tv));
        assertEquals("识别人员：王小明", text(result, R.id.name_tv));
        assertEquals("识别地址：上海", text(result, R.id.localhost_tv));

        // a teacher is not in the client group: the best client match stays under the threshold
        Intent teacher = recognise(KAIKA, 2, TEACHER);
        assertEquals(LoginfalseResultActivity.class, shadowOf(teacher).getIntentClass());
        double score = teacher.getDoubleExtra("score", 100);
        assertTrue(score < 80);
        // formatDouble builds the expected text, so the test follows the screen's own number
        // formatting.
        assertEquals("订单开卡失败，当前人脸识别度：" + LoginfalseResultActivity.formatDouble(score) + ",小于合格分数。",
                text(open(teacher), R.id.result_tv));
    }

    @Test
    public void eachFacetypeReadsItsOwnThreshold() throws Exception {
        // Raising only LoginFaceScore makes the facelogin match fail even though it scores above
        // 80, while kaoqin still passes on its own threshold.
        MmkvTools.getInstance().setAppServerConfigs("LoginFaceScore", "99.99");
        String facelogin = "{\"facetype\":\"facelogin\",\"userid\":\"T1001\",\"operatorname\":\"张老师\",\"Situation\":\"北京\"}";
        Intent login = recognise(facelogin, 2, TEACHER);
        assertEquals(LoginfalseResultActivity.class, shadowOf(login).getIntentClass());
        double score = login.getDoubleExtra("score", 0);
        assertTrue(score > 80);
        assertEquals("刷脸登录失败，当前人脸识别度：" + LoginfalseResultActivity.formatDouble(score) + ",小于合格分数。",
                text(open(login), R.id.result_tv));

        assertEquals(LoginResultActivity.class, shadowOf(recognise(KAOQIN, 2, TEACHER)).getIntentClass());
    }

    @Test
    public void groupWithoutFacesReturnsAndAnInvalidTokenIsRenewedUntilTheThirdFailure() throws Exception {
        DetectLoginActivity release = detect(KAIKA, 1); // group_132client: nobody registered
        show(CLIENT, GOOD);
        // With no faces in the group the activity returns a result to its caller instead of
        // opening a screen, passing the service's error code back in error_code.
        idleUntil(release::isFinishing);
        assertNull(shadowOf(release).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        assertEquals(216611, shadowOf(release).getResultIntent().getIntExtra("error_code", 0));
        assertFalse(shadowOf(release).getResultIntent().getBooleanExtra("login_success", true));

        String dianming = "{\"facetype\":\"dianming\",\"cbcode\":\"AB1234567\",\"ctname\":\"王小明\",\"sucpid\":\"s1\"}";
        Supplier<Object> token = () -> RtcMeetingTest.state(APIService.getInstance(), "accessToken");
        // A one-element array so the lambda in the loop sees the value updated in each round.
        Object[] used = {token.get()};
        DetectLoginActivity activity = detect(dianming, 2);
        // Each round invalidates the token by restarting the server, sends a frame and waits for
        // the error toast; only the third refusal finishes the activity.
        for (int attempt = 1; attempt <= 3; attempt++) {
            // the token asked for (on start, then after each 110) has come from the server in use
            idleUntil(() -> token.get() != null && !token.get().equals(used[0]));
            used[0] = token.get();
            server.stop(); // a restarted face service no longer knows the token
            server = Servers.start(temp.newFolder());
            // The count is taken before the frame, so the wait below sees this attempt's toast and
            // not an earlier one.
            int toasts = ShadowToast.shownToastCount();
            show(CLIENT, GOOD);
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(attempt == 3, activity.isFinishing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("人脸校验不通过,错误码:110", ShadowToast.getTextOfLatestToast());
        // The dianming payload has no userid, so the log id starts with null, and the logged
        // message shows null for the missing place as well.
        String log = mmkvLog("null-" + today() + "-DianMing");
        assertTrue(log, log.contains("王小明于" + today() + "在null进行点名人脸识别操作,人脸识别失败，识别度：0.0,错误码：110"));
    }

    @Test
    public void cameraPermissionIsAskedWhenNotGranted() throws Exception {
        // With the permission denied the camera is never opened, and the activity requests CAMERA
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DetectLoginActivity activity = Robolectric.buildActivity(DetectLoginActivity.class,
                new Intent().putExtra("result", KAOQIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(DeviceCamera.opened);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
