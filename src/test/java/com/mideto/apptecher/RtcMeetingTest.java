/*
 * Drives the meeting screens end to end under Robolectric. MainActivity receives PAYLOAD and
 * starts AliRtcChatActivity as the sponsor t1. The test plays participant u2 through a second
 * AliRtcEngine and a plain WebSocketClient on the StubServer. setUp starts the server, writes
 * settings, resets static state shared across tests and opens both sockets. The tests click views,
 * read what u2's socket receives through next, and inspect engine fields by reflection through
 * state; every wait pumps the main looper, since queued work runs only when it is idled. tearDown
 * closes the sockets and destroys both engines before stopping the server.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcThreeListActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcTwoGridListActivity;
import com.mideto.apptecher.Model.aliRtc.service.ForegroundService;
import com.mideto.apptecher.Model.aliRtc.utils.JWebSocketClient;
import com.mideto.apptecher.Model.aliRtc.utils.LocalUserSetting;
import com.mideto.apptecher.Model.mmkv.MmkvTools;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Jobs 9 to 12: the meeting as the sponsor t1 runs it, with u2 in the same channel (an engine for
 * another Context, and a web socket client at the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class RtcMeetingTest {
    /**
     * The login JSON passed to MainActivity as the "result" extra. t1 is both userid and
     * sponsorId, so the chat runs as sponsor in channel C100 for business B1001, values the
     * reports and the invite URL are checked against. Its uck "uck-t1" is also the key of the
     * socket client opened in setUp.
     */
    static final String PAYLOAD = "{\"uck\":\"uck-t1\",\"data\":{\"appid\":\"a1\",\"userid\":\"t1\",\"joinUserName\":\"王老师\","
            + "\"sponsorId\":\"t1\",\"businessId\":\"B1001\",\"channelId\":\"C100\",\"communicationType\":0,\"functionalModule\":2}}";
    // JWebSocketClient stays bound to the first server's port: every server here uses it
    private static int wsPort;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new server is started for every test, so nothing stored by one test is seen by the next.
     */
    private StubServer server;
    private Application app;
    private AliRtcEngine peer;
    private final List<String> peerOffline = new ArrayList<>();
    private boolean[] peerSeesT1 = new boolean[2]; // audio, video disabled
    /**
     * Filled on the socket's own thread and drained by next on the test thread; the blocking queue
     * lets next poll with a timeout across threads.
     */
    private final BlockingQueue<JsonObject> peerInbox = new LinkedBlockingQueue<>();
    private WebSocketClient peerSocket;

    @Before
    public void setUp() throws Exception {
        // wsPort is 0 for the first test and holds the first server's port from then on, so every
        // later server is started on that same port.
        server = Servers.start(tmp.getRoot(), wsPort);
        wsPort = server.wsPort;
        app = RuntimeEnvironment.getApplication();
        // Written before any screen is built, so each test starts from the same settings and
        // device id.
        MmkvTools.getInstance().setAppServerConfigs("IsPrivatePass", "yes");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e01a7b34d68");
        // These are static and outlive a test; resetting them keeps a muted mic, a closed camera
        // or an old canvas from leaking into the next test.
        LocalUserSetting.getInstance().setAudioMuted(false);
        LocalUserSetting.getInstance().setVideoClosed(false);
        AliRtcChatActivity.mLocalVideoCanvas = null;
        // Its notify is cleared so that no listener left by an earlier test's activity receives
        // messages. It is reopened only if tearDown closed it, and reconnectBlocking must succeed
        // for the test to start.
        JWebSocketClient client = JWebSocketClient.getInstance("uck-t1");
        client.setNotify(null);
        if (!client.isOpen()) {
            assertTrue(client.reconnectBlocking());
        }
        // u2 connects at the server's web socket URL with its uck appended. Every text message is
        // parsed as a JSON object into peerInbox, so a message that is not an object would throw
        // on the socket thread.
        peerSocket = new WebSocketClient(new URI(server.wsUrl() + "uck-u2")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { peerInbox.add(JsonParser.parseString(message).getAsJsonObject()); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        // connectBlocking waits for the handshake, so peerSend never writes to a socket that is
        // still opening.
        assertTrue(peerSocket.connectBlocking());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Closing blocks until done, so the next setUp sees the client closed and reconnects it to
        // the new server.
        JWebSocketClient.getInstance("uck-t1").closeBlocking();
        AliRtcEngine.getInstance(app).destroy();
        // peer is set only by peerJoins, so tests that never bring u2 in skip this step.
        if (peer != null) peer.destroy();
        peerSocket.close();
        server.stop();
    }

    /** u2 enters the channel through its own engine and reports it, as the app does on joining. */
    private void peerJoins() throws IOException {
        // The ContextWrapper gives getInstance a Context other than app, so u2's engine is a
        // separate instance from the one the chat screen uses.
        peer = AliRtcEngine.getInstance(new ContextWrapper(app));
        peer.setRtcEngineNotify(new AliRtcEngineNotify() {
            public void onRemoteUserOffLineNotify(String uid) { peerOffline.add(uid); }
            public void onParticipantStatusNotify(org.webrtc.alirtcInterface.AliStatusInfo[] infos, int count) {
                // Only infos[0] is read, so this assumes t1 is the sole participant whose status
                // u2 receives.
                peerSeesT1 = new boolean[]{infos[0].status.audio_disabled, infos[0].status.video_disabled};
            }
        });
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.setUserId("u2");
        auth.setConferenceId("C100");
        peer.joinChannel(auth, "李同学");
        // A blocking call on the test thread; the response is closed without being read so its
        // connection is released.
        new OkHttpClient().newCall(new Request.Builder().url(server.httpUrl() + "/api/OnlineBusinessBegin")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"UserRtcId\":\"u2\",\"RtcChannelId\":\"C100\"}"))
                .build()).execute().close();
    }

    /**
     * Builds the meeting-center envelope. The inner command is serialised to a string and stored
     * in Message, so the socket carries JSON text inside JSON, and every value, argument included,
     * is sent as a string.
     */
    private void peerSend(String command, String data, String argument) {
        JsonObject inner = new JsonObject();
        inner.addProperty("RtcChannelId", "C100");
        inner.addProperty("MessageFromUserRtcId", "u2");
        inner.addProperty("CommandName", command);
        inner.addProperty("CommandArgument", argument);
        inner.addProperty("CommandBusinessData", data);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("BusinessType", "Enterprises.Framework.Offices.SocketMeetingCenter");
        envelope.addProperty("Message", inner.toString());
        peerSocket.send(envelope.toString());
    }

    /** The next envelope u2 receives for the command; its inner command is added as "inner". */
    private JsonObject next(String command) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JsonObject envelope = peerInbox.poll(50, TimeUnit.MILLISECONDS);
            if (envelope != null) {
                JsonObject inner = JsonParser.parseString(envelope.get("Message").getAsString()).getAsJsonObject();
                envelope.add("inner", inner);
                if (inner.get("CommandName").getAsString().equals(command)) return envelope;
            }
        }
        throw new AssertionError("u2 got no " + command);
    }

    /** What an object keeps without a getter, as the app reads it only inside (the engine stand-in's state, the face token). */
    static Object state(Object object, String field) {
        try {
            // getDeclaredField looks only at the object's own class; a field declared in a
            // superclass ends in IllegalStateException.
            java.lang.reflect.Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(10000, condition);
    }

    /**
     * The condition is checked before each round, and the test fails once the deadline has passed.
     * Each round advances the main looper clock by 100 ms, which runs posts delayed up to that
     * time, and then sleeps 50 ms so background threads can progress.
     */
    private static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Reads the whole body of a GET as UTF-8. An IOException becomes an AssertionError, so lambdas
     * passed to waitFor can call this without a throws clause.
     */
    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first child of a container; the tests compare it by identity with a canvas's
     * view to tell which video a container shows.
     */
    private static View child(View root, int id) {
        return ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    /** MainActivity hands the payload on; permissions already granted unless asked for. */
    private ActivityController<AliRtcChatActivity> startMeeting(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup runs create, start and resume, during which MainActivity is expected to start the
        // chat screen.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("result", PAYLOAD)).setup().get();
        ActivityController<AliRtcChatActivity> chat = Robolectric.buildActivity(AliRtcChatActivity.class, shadowOf(main).getNextStartedActivity());
        chat.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Fails unless the activity started next is of the given type, then builds and sets up that
     * activity from the exact intent that was started.
     */
    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type, shadowOf(next).getIntentClass());
        return Robolectric.buildActivity(type, next).setup();
    }

    @Test
    public void job9MainScreen() throws Exception {
        // MODIFY_AUDIO_SETTINGS is granted at install; the screen asks for the rest and the user allows
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ActivityController<AliRtcChatActivity> controller = startMeeting(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chat screen must have asked with request code 100.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Permissions are granted in the shadow before the callback runs. The result array of
        // zeros equals PackageManager.PERMISSION_GRANTED for every entry, as if the user allowed
        // them all.
        controller.get().onRequestPermissionsResult(100, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        AliRtcChatActivity chat = controller.get();
        AliRtcEngine engine = chat.mAliRtcEngine;

        // Joining is expected to start ForegroundService.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        URL reports = new URL(server.httpUrl() + "/api/OnlineBusinessBegin");
        // An empty report list reads as "[]", which is two characters, so a length above 2 means
        // at least one report has been stored.
        waitFor(() -> read(reports).length() > 2);
        JsonObject report = JsonParser.parseString(read(reports)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("t1", report.get("UserRtcId").getAsString());
        assertEquals("B1001", report.get("VideoPlanBusinessId").getAsString());
        assertEquals("1011", report.get("ClientRtcStatus").getAsString()); // mic on, video on, page 1
        assertEquals("王老师", text(chat, R.id.tv_name));
        // The local preview must be the view placed in the main surface container, and the engine
        // must be previewing.
        assertSame(AliRtcChatActivity.mLocalVideoCanvas.view, child(chat.getWindow().getDecorView(), R.id.chart_main_surface_container));
        assertTrue((boolean) state(engine, "previewing"));

        // u2 comes online: the sponsor tells it who is pinned
        peerJoins();
        JsonObject pin = next("RoofPlacementAndOpenMicrophone");
        // 1024 | 2 is 1026, so ChangeModels carries both flags set at once.
        assertEquals(1024 | 2, pin.get("ChangeModels").getAsInt());
        assertEquals("t1", pin.get("CommandBusinessData").getAsString());
        // meeting mode mutes every other participant (u2 has sent nothing), discuss mode opens their mics again
        chat.findViewById(R.id.mute_all_users).performClick();
        assertEquals("进入讨论模式", text(chat, R.id.mute_all_users));
        // Meeting mode sends ControlAllMicrophone with 16, and its data names only u2; t1's own
        // mic is not in the list.
        JsonObject all = next("ControlAllMicrophone");
        assertEquals(16, all.get("ChangeModels").getAsInt());
        assertEquals("u2", all.get("CommandBusinessData").getAsString());
        chat.findViewById(R.id.mute_all_users).performClick();
        assertEquals("进入会议模式", text(chat, R.id.mute_all_users));
        // Switching back to discuss mode sends ChangeModels 2 and leaves remote audio unmuted in
        // t1's engine.
        assertEquals(2, next("ControlAllMicrophone").get("ChangeModels").getAsInt());
        assertFalse((boolean) state(engine, "remoteAudioMuted"));

        // a pin from the socket puts u2 on the main screen and the local preview in the small window
        peerSend("RoofPlacementAndCloseMicrophone", "u2", "0");
        // The main name switches to u2's once the socket message is handled. The small window is
        // awaited separately because the local preview is moved into it later.
        waitFor(() -> text(chat, R.id.tv_name).equals("李同学"));
        assertSame(engine.getUserInfo("u2").getCameraCanvas().view, child(chat.getWindow().getDecorView(), R.id.chart_main_surface_container));
        waitFor(() -> child(chat.getWindow().getDecorView(), R.id.chart_teacher_surface_container) == AliRtcChatActivity.mLocalVideoCanvas.view);

        chat.findViewById(R.id.mute_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开麦克风", text(chat, R.id.mute_textview));
        // After the mute click and an idle, u2's engine must report t1's audio as disabled.
        assertTrue(peerSeesT1[0]);
        chat.findViewById(R.id.video_layout).performClick();
        assertEquals("开启视频", text(chat, R.id.video_textview));
        JsonObject camera = next("CloseSelfCamera");
        // The status differs from the "1011" reported at join now that both mic and camera are
        // off.
        assertEquals("1101", camera.getAsJsonObject("inner").get("ClientRtcStatus").getAsString());
        assertTrue(peerSeesT1[1]);
        chat.findViewById(R.id.flip_btn).performClick();
        // The flip button must leave the engine on the back camera.
        assertFalse((boolean) state(engine, "frontCamera"));

        // The click only marks the activity as finishing; u2 hears that t1 left once the
        // controller runs pause, stop and destroy and the looper is idled. Then t1 is the single
        // offline uid and u2 has no online remote users.
        chat.findViewById(R.id.tv_finish).performClick();
        assertTrue(chat.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList("t1"), peerOffline);
        assertEquals(0, peer.getOnlineRemoteUsers().length);
    }

    @Test
    public void job10And11GridAndWebList() throws Exception {
        ActivityController<AliRtcChatActivity> chat = startMeeting(true);
        peerJoins();
        next("RoofPlacementAndOpenMicrophone");
        long relayed = System.currentTimeMillis() + 1500; // the relay reaches the chat too, a second later
        // A condition on time alone simply pumps the looper for 1.5 s, so the relayed pin has
        // reached the chat before the grid opens.
        waitFor(() -> System.currentTimeMillis() > relayed);
        chat.get().findViewById(R.id.right_btn).performClick();
        AliRtcTwoGridListActivity grid = follow(chat.get(), AliRtcTwoGridListActivity.class).get();
        // substring(3) takes the fourth character, the page digit, which was 1 in the join report;
        // the grid must report 2.
        assertEquals("2", next("InitRtcClient").getAsJsonObject("inner").get("ClientRtcStatus").getAsString().substring(3));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = grid.findViewById(R.id.chart_content_userlist);
        // Two tiles: the remote user u2 first, the local user t1 second.
        assertEquals(2, tiles.getChildCount());
        View remote = tiles.getChildAt(0);
        assertEquals("李同学", ((TextView) remote.findViewById(R.id.name_tv)).getText().toString());
        assertSame(grid.mAliRtcEngine.getUserInfo("u2").getCameraCanvas().view, child(remote, R.id.userlist_item_surface_container));
        assertEquals("王老师", ((TextView) tiles.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());
        assertSame(AliRtcTwoGridListActivity.mLocalVideoCanvas.view, child(tiles.getChildAt(1), R.id.userlist_item_surface_container));

        // the action sheet of u2: pin + mic on, then mic off
        remote.findViewById(R.id.userlist_item_layout).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rtcPopupSingleUserActionList);
        // The action sheet has four entries: entry 0 pins u2 with its mic open, and entry 3, used
        // below, closes its mic.
        assertEquals(4, sheet.getAdapter().getCount());
        sheet.performItemClick(null, 0, 0);
        assertEquals("u2", next("RoofPlacementAndOpenMicrophone").get("CommandBusinessData").getAsString());
        shadowOf(Looper.getMainLooper()).idle();
        // The first tile is fetched again from the list rather than reusing remote, so the check
        // applies to what is shown after the pin.
        View pinned = ((RecyclerView) grid.findViewById(R.id.chart_content_userlist)).getChildAt(0);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.netcloud_is_top).getVisibility());
        pinned.findViewById(R.id.userlist_item_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rtcPopupSingleUserActionList)).performItemClick(null, 3, 3);
        assertEquals(16, next("CloseMicrophone").get("ChangeModels").getAsInt());
        peer.muteLocalMic(true); // u2's app obeys, and u2 closes its camera: its head image shows
        peer.muteLocalCamera(true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        shadowOf(Looper.getMainLooper()).idle();
        View muted = ((RecyclerView) grid.findViewById(R.id.chart_content_userlist)).getChildAt(0);
        // Once u2 has muted its mic and closed its camera, its tile shows the mute icon and the
        // head image instead of video.
        assertEquals(View.VISIBLE, muted.findViewById(R.id.img_mute).getVisibility());
        ImageView head = muted.findViewById(R.id.img_head);
        assertEquals(View.VISIBLE, head.getVisibility());
        // The head image loads asynchronously, so the test waits until a drawable is set.
        waitFor(() -> head.getDrawable() != null);

        // job 11: the web list with the user ids, and back to the grid
        grid.findViewById(R.id.right_btn).performClick();
        ActivityController<AliRtcThreeListActivity> three = follow(grid, AliRtcThreeListActivity.class);
        // The web list URL carries the channel's user ids joined by "_", t1 first.
        assertEquals(server.httpUrl() + "/threelist?params=t1_u2",
                shadowOf((WebView) three.get().findViewById(R.id.agent_wv)).getLastLoadedUrl());
        // The web list reports page 3 in the same position.
        assertEquals("3", next("InitRtcClient").getAsJsonObject("inner").get("ClientRtcStatus").getAsString().substring(3));
        three.get().findViewById(R.id.left_btn).performClick();
        assertTrue(three.get().isFinishing());
        // Robolectric does not deliver activity results by itself, so the result code and intent
        // set by the finishing web list are passed to the grid here. The grid then pins u2 again
        // with its mic closed.
        shadowOf(grid).receiveResult(three.get().getIntent(), shadowOf(three.get()).getResultCode(), shadowOf(three.get()).getResultIntent());
        assertEquals("u2", next("RoofPlacementAndCloseMicrophone").get("CommandBusinessData").getAsString());

        // back to the main screen with u2 pinned
        grid.findViewById(R.id.left_btn).performClick();
        // The same hand-over from the grid back to the chat screen, which then shows u2's name on
        // the main screen and sends the pin once more.
        shadowOf(chat.get()).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("李同学", text(chat.get(), R.id.tv_name));
        assertEquals("u2", next("RoofPlacementAndCloseMicrophone").get("CommandBusinessData").getAsString());
    }

    @Test
    public void job12CoursewareAndInvite() throws Exception {
        // the server's answers are held until the courseware dialog is open
        CountDownLatch open = new CountDownLatch(1);
        // Every request under /held/ waits for the latch for up to 10 s. It is then forwarded with
        // its body to the same path under /api/, and the answer's status and body are copied back.
        server.route("/held/", exchange -> {
            try {
                open.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String api = server.httpUrl() + "/api/" + exchange.getRequestURI().getPath().substring("/held/".length());
            RequestBody body = RequestBody.create(MediaType.get("application/json"), StubServer.body(exchange));
            try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(api).post(body).build()).execute()) {
                StubServer.json(exchange, answer.code(), answer.body().string());
            }
        });
        // Must be set before startMeeting; the test expects the app to build its API URLs from
        // httpBaseUrl, so its requests pass through the holding route.
        MmkvTools.getInstance().setAppServerConfigs("httpBaseUrl", server.httpUrl() + "/held/");
        AliRtcChatActivity chat = startMeeting(true).get();
        chat.findViewById(R.id.courseware_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.rtcPopupCourseList);
        // Idling first lets the dialog send its request, so answers are released only once the
        // dialog is open.
        shadowOf(Looper.getMainLooper()).idle();
        open.countDown();
        // Two courseware entries are expected; the first one's name is checked.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("会议开场/intro", ((TextView) first.findViewById(R.id.course_name)).getText().toString());

        first.findViewById(R.id.course_play).performClick();
        File played = new File(Environment.getExternalStorageDirectory(), "CourseWares/intro.mp4");
        // Play downloads the file to CourseWares/intro.mp4 on external storage. The test waits
        // until the engine's accompanyFile is that path, then compares its length with the
        // server's copy under meeting/courseware.
        waitFor(() -> played.getPath().equals(state(chat.mAliRtcEngine, "accompanyFile")));
        assertEquals(new File(tmp.getRoot(), "meeting/courseware/intro.mp4").length(), played.length());
        first.findViewById(R.id.course_stop).performClick();
        // Stop must clear the engine's accompanyFile back to null.
        assertNull(state(chat.mAliRtcEngine, "accompanyFile"));
        dialog.dismiss();

        chat.findViewById(R.id.invite_layout).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        // The invite dialog loads /invite with the business id from PAYLOAD as its params.
        assertEquals(server.httpUrl() + "/invite?params=B1001",
                shadowOf((WebView) invite.findViewById(R.id.agent_wv)).getLastLoadedUrl());
        invite.findViewById(R.id.close_icon).performClick();
        // The close icon must dismiss the invite dialog.
        assertFalse(invite.isShowing());
    }
}
