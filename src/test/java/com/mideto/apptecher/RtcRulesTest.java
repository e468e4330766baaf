/*
 * Robolectric tests that open the meeting screens with a parsed auth bean and a fixed set of
 * intent extras, and check how they react to web socket commands, to the functional module and to
 * permissions. A second engine joins the same channel through peerJoins to act as the other user.
 * setUp starts the server and resets the singletons and statics the screens read, and tearDown
 * releases both engines and the server. After every step that posts work, each test idles the main
 * looper before it asserts, so callbacks and delayed layout changes have already run.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.google.gson.JsonObject;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcThreeListActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcTwoGridListActivity;
import com.mideto.apptecher.Model.aliRtc.activity.ChartListAdapter;
import com.mideto.apptecher.Model.aliRtc.bean.ChartUserBean;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.aliRtc.utils.LocalUserSetting;
import com.mideto.apptecher.Model.aliRtc.utils.ParserJsonUtils;
import com.mideto.apptecher.Model.aliRtc.utils.RtcNavigatorHelper;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** The rules the meeting rests on: web socket commands, the module rules of the screens, permissions. No web socket here (no uck). */
@RunWith(RobolectricTestRunner.class)
public class RtcRulesTest {
    /**
     * Gives each test an empty folder, deleted afterwards, which Servers.start fills with a copy
     * of the server data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started again for every test; Servers.start also writes its URLs into the app settings.
     */
    private StubServer server;
    private Application app;
    /**
     * Second engine, made only by peerJoins; it stays null in tests that never call it, so
     * tearDown checks before destroying it.
     */
    private AliRtcEngine peer;

    @Before
    public void setUp() throws IOException {
        // Must come before any screen starts, because the screens read the base URLs that
        // Servers.start stores.
        server = Servers.start(tmp.getRoot());
        app = RuntimeEnvironment.getApplication();
        // A fixed device id keeps ids derived from the device the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e01a7b34d68");
        // LocalUserSetting is a singleton shared by every test, so audio and video are set back to
        // on here, and a toggle from one test cannot carry into the next.
        LocalUserSetting.getInstance().setAudioMuted(false);
        LocalUserSetting.getInstance().setVideoClosed(false);
        // mLocalVideoCanvas is static and outlives an activity; clearing it means later assertSame
        // checks compare a canvas made in this test.
        AliRtcChatActivity.mLocalVideoCanvas = null;
        // All three permissions are granted so the screens do not stop at a permission request;
        // refusedPermissionsCloseTheMeeting revokes CAMERA after this.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void tearDown() {
        // Releases the engine obtained for the application; the peer's engine is destroyed on its
        // own, and only if one was made.
        AliRtcEngine.getInstance(app).destroy();
        if (peer != null) peer.destroy();
        server.stop();
    }

    /**
     * The app's own login parser builds the bean. Because sponsorId is always "t1" and the channel
     * "C100", user "t1" is the sponsor and any other id is a participant. The display name is the
     * id plus "名", which is what tv_name shows. The module value goes into functionalModule; the
     * tests use 1 and 2.
     */
    private static RTCAuthInfo auth(String user, int module) {
        return ParserJsonUtils.parserLoginJson("{\"data\":{\"userid\":\"" + user + "\",\"joinUserName\":\"" + user + "名\",\"sponsorId\":\"t1\","
                + "\"businessId\":\"B1001\",\"channelId\":\"C100\",\"communicationType\":0,\"functionalModule\":" + module + "}}");
    }

    /**
     * setup() drives the activity through create, start and resume, and the idle then runs posted
     * work. "istop" names "t1", which is why the first chat case expects "t1名" on the main screen.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, RTCAuthInfo auth) {
        Bundle extras = new Bundle();
        extras.putSerializable("rtcAuthInfo", auth);
        extras.putString("istop", "t1");
        extras.putString("meetingtype", "discuss");
        extras.putBoolean("microphone", true);
        extras.putString("twotothree", "twotothree");
        extras.putString("onetotwo", "onetotwo");
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent().putExtras(extras)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Joins channel C100 as the given user with a second engine instance. The idle delivers the
     * join callbacks to the open screens before the caller asserts.
     */
    private void peerJoins(String user) {
        peer = AliRtcEngine.getInstance(new ContextWrapper(app));
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.setUserId(user);
        auth.setConferenceId("C100");
        peer.joinChannel(auth, user + "名");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the two-level message: Message is a string holding the inner JSON, not a nested
     * object. ChangeModels is a bit set; command("C100", 1024 | 16, "u2") yields ChangeModels
     * 1040, with "u2" as the business data.
     */
    private static String command(String channel, int changeModels, String data) {
        JsonObject inner = new JsonObject();
        inner.addProperty("RtcChannelId", channel);
        inner.addProperty("CommandBusinessData", data);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ChangeModels", changeModels);
        envelope.addProperty("Message", inner.toString());
        return envelope.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility constant so it can be compared with View.VISIBLE, INVISIBLE or
     * GONE.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void webSocketCommandsActOnTheirBitsForTheirChannelAndUser() throws Exception {
        // The sponsor t1 opens the main screen in module 2, so it starts on its own name and with
        // its mic on.
        AliRtcChatActivity chat = start(AliRtcChatActivity.class, auth("t1", 2)).get();
        peerJoins("u2");
        // Cases are judged by the state of this engine, which the screen owns.
        AliRtcEngine engine = chat.mAliRtcEngine;
        RTCAuthInfo info = auth("t1", 2);
        // Each row holds a raw message and the name expected on the main screen after it. The rows
        // run in order on one screen, so each row starts from the state the previous row left.
        String[][] cases = {
                {"not json", "t1名"},
                {command("C999", 1024 | 16, "u2"), "t1名"},   // another channel
                {command("C100", 1024 | 16, "u2"), "u2名"},   // pin u2; the mic command is for u2
                {command("C100", 16 | 4, "t1"), "u2名"},      // bit 16 set: mic off
                {command("C100", 1 | 8 | 32, "t1"), "u2名"},  // none of the bits 2, 16, 1024
                {command("C100", 1024 | 2, "t1"), "t1名"},    // pin self, mic on
        };
        // The expected micMuted after each row. Row 3 (bit 16, data t1) mutes; row 4 has none of
        // bits 2, 16 or 1024, so it stays muted; row 5 (bit 2, data t1) unmutes.
        boolean[] muted = {false, false, false, true, true, false};
        for (int i = 0; i < cases.length; i++) {
            // Every row passes the same info, code 2006, flag and screen name; only the message
            // changes.
            RtcNavigatorHelper.dealWebSocketNotify(chat, info, cases[i][0], 2006, true, "AliRtcChatActivity");
            shadowOf(Looper.getMainLooper()).idle();
            // The raw message is the failure label, so a failing row names itself.
            assertEquals(cases[i][0], cases[i][1], text(chat, R.id.tv_name));
            assertEquals(cases[i][0], muted[i], (boolean) RtcMeetingTest.state(engine, "micMuted"));
        }
        // After the sponsor pins itself again, the local preview must be the first child of the
        // main container.
        assertSame(AliRtcChatActivity.mLocalVideoCanvas.view, ((ViewGroup) chat.findViewById(R.id.chart_main_surface_container)).getChildAt(0));

        // the grid mutes on its own id and leaves pins to the main screen
        AliRtcTwoGridListActivity grid = start(AliRtcTwoGridListActivity.class, info).get();
        // The grid passes its own code and screen name. With data "t1" the mute bit applies to the
        // local user; only the mute is checked here.
        RtcNavigatorHelper.dealWebSocketNotify(grid, info, command("C100", 1024 | 16, "t1"), 2007, true, "AliRtcTwoGridListActivity");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((boolean) RtcMeetingTest.state(engine, "micMuted"));
    }

    @Test
    public void modulesDecideWhatEachUserMayUse() {
        // online class (1): a participant gets no bar, no grid, no mute-all; the sponsor no materials entry
        AliRtcThreeListActivity student = start(AliRtcThreeListActivity.class, auth("s1", 1)).get();
        assertEquals(View.INVISIBLE, shown(student, R.id.botton_layout));
        assertEquals(View.INVISIBLE, shown(student, R.id.right_btn));
        assertEquals(View.INVISIBLE, shown(student, R.id.mute_all_users));
        // In module 1 the materials label reads "会议资料", and the invite entry is removed from the
        // layout, not just hidden.
        assertEquals("会议资料", text(student, R.id.ziliao_txtview));
        assertEquals(View.GONE, shown(student, R.id.invite_layout));
        // The sponsor in module 1 keeps the bottom bar but loses the materials entry; the
        // courseware label takes its text.
        AliRtcThreeListActivity teacher = start(AliRtcThreeListActivity.class, auth("t1", 1)).get();
        assertEquals(View.VISIBLE, shown(teacher, R.id.botton_layout));
        assertEquals(View.GONE, shown(teacher, R.id.ziliao_layout));
        assertEquals("会议资料", text(teacher, R.id.courseware_textview));
        assertEquals(View.GONE, shown(teacher, R.id.invite_layout));

        // meeting (2): a participant keeps mute-all but loses the bar and the grid; the sponsor keeps all and may invite
        AliRtcThreeListActivity sponsor = start(AliRtcThreeListActivity.class, auth("t1", 2)).get();
        assertEquals(View.VISIBLE, shown(sponsor, R.id.botton_layout));
        assertEquals(View.VISIBLE, shown(sponsor, R.id.right_btn));
        assertEquals(View.VISIBLE, shown(sponsor, R.id.invite_layout));
        assertEquals("资料", text(sponsor, R.id.ziliao_txtview));
        // A participant in module 2 on the main screen: the bar and grid button are hidden, but
        // mute-all stays.
        AliRtcChatActivity member = start(AliRtcChatActivity.class, auth("s1", 2)).get();
        assertEquals(View.INVISIBLE, shown(member, R.id.botton_layout));
        assertEquals(View.INVISIBLE, shown(member, R.id.right_btn));
        assertEquals(View.VISIBLE, shown(member, R.id.mute_all_users));

        // the sponsor takes a participant's main screen, the local preview goes to the small window
        peerJoins("t1");
        assertEquals("t1名", text(member, R.id.tv_name));
        // The sponsor's remote camera view, looked up through the engine, must be the main
        // container's first child.
        assertSame(member.mAliRtcEngine.getUserInfo("t1").getCameraCanvas().view, ((ViewGroup) member.findViewById(R.id.chart_main_surface_container)).getChildAt(0));
        // The preview moves to the small window only after delayed work, so one second of looper
        // time is run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(AliRtcChatActivity.mLocalVideoCanvas.view, ((ViewGroup) member.findViewById(R.id.chart_teacher_surface_container)).getChildAt(0));
    }

    @Test
    public void gridRowsKeepOneRowPerUserAndMarkOnlyThePinnedOne() {
        // Two bare users; only mUserId is set, so binding must cope with the other fields left
        // unset.
        ChartUserBean a = new ChartUserBean(), b = new ChartUserBean();
        a.mUserId = "u2";
        b.mUserId = "u3";
        // "u2" is passed in the place the test treats as the pinned user, so only u2's row should
        // carry the pinned mark.
        ChartListAdapter adapter = new ChartListAdapter(app, Arrays.asList(a, b), "u2", "discuss", "t1");
        // The raw type lets createViewHolder and bindViewHolder be called on ChartListAdapter
        // without naming its holder type.
        @SuppressWarnings("rawtypes")
        RecyclerView.Adapter rows = adapter;
        // The parent is a throwaway FrameLayout, and view type 0 is the only type used.
        RecyclerView.ViewHolder holder = rows.createViewHolder(new FrameLayout(app), 0);
        rows.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.netcloud_is_top).getVisibility());
        // Rebinding the same holder to u3 must hide the mark again, so binding has to set the
        // visibility in both cases, not only when the user is pinned.
        rows.bindViewHolder(holder, 1); // the holder recycled for another user
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.netcloud_is_top).getVisibility());

        // Adding a user already in the list must not make a second row: after one removal only u3
        // is left.
        adapter.addData(a, true); // u2 added again, then gone once
        adapter.removeData("u2", true);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void gridActionSheetWithoutAPinnedUser() {
        // Unlike start(), these extras carry no "istop", "microphone" or "twotothree", so the grid
        // opens with no pinned user.
        Bundle extras = new Bundle();
        extras.putSerializable("rtcAuthInfo", auth("t1", 2));
        extras.putString("meetingtype", "discuss");
        extras.putString("onetotwo", "onetotwo");
        // The main screen is opened first so that a channel and an engine exist; its controller is
        // not kept.
        start(AliRtcChatActivity.class, auth("t1", 2));
        peerJoins("u2");
        AliRtcTwoGridListActivity grid = Robolectric.buildActivity(AliRtcTwoGridListActivity.class, new Intent().putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = grid.findViewById(R.id.chart_content_userlist);
        // Clicking the first tile opens the per-user action sheet as a dialog.
        tiles.getChildAt(0).findViewById(R.id.userlist_item_layout).performClick();
        // Robolectric returns the dialog shown most recently, which is the sheet the click just
        // opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.rtcPopupSingleUserActionList)).performItemClick(null, 3, 3);
        assertFalse(sheet.isShowing());
        assertFalse(grid.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheMeeting() {
        // Revokes only CAMERA; the other two stay granted from setUp.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AliRtcChatActivity chat = start(AliRtcChatActivity.class, auth("t1", 2)).get();
        // With a permission missing, the screen does not create its engine.
        assertEquals(null, chat.mAliRtcEngine);
        // The permission request comes from delayed work, so a second of looper time is run before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first requested permission must be CAMERA, which lets the result below refuse it at
        // index 0.
        String[] asked = shadowOf(chat).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Request code 100 with the first result denied and the rest 0 (PERMISSION_GRANTED); a
        // single refusal is expected to finish the screen.
        chat.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertTrue(chat.isFinishing());
    }
}
