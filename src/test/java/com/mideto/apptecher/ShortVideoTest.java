/*
 * Robolectric tests open ShortVideoActivity with a JSON video description against a StubServer
 * that serves a temporary folder. They drive its paging list with synthetic swipes and check which
 * page is on screen and what the shadow media player is doing. startServer registers player media
 * info and retriever size metadata for ids 101 to 112, keyed by the exact URLs that url builds. It
 * also keeps each new player's shadow in player, so playback checks always concern the latest
 * player the activity made. waitFor advances the paused main looper and sleeps so network threads
 * can answer, and settle gives the player's timed events their time.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.apptecher.ShortVideo.ShortVideoActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Job 8: the short video plays, pages down and up through ShortViedo, closes; bad data closes cleanly. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    /**
     * Root of the server's data, new for each test, so a test that rewrites videos/videos.json
     * under it changes what the server answers for that test only.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;
    /**
     * Overwritten by the create listener each time a MediaPlayer is made, and null until the
     * activity makes its first one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void startServer() throws Exception {
        server = Servers.start(temp.getRoot());
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // the host's media player and metadata reader know the server's videos: 72x128, 2 s, first frame after 1 ms
        for (int id = 101; id <= 112; id++) {
            // The second argument is a 100 ms preparation delay, so a player is only prepared
            // after the main looper has been idled that long; settle idles 500 ms to cover it.
            MediaInfo info = new MediaInfo(2000, 100);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            // Media info is looked up by the exact URL string, so a URL built any other way, or
            // for an id outside 101 to 112, has none registered here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), info);
            ShadowMediaMetadataRetriever.addMetadata(url(id), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
            ShadowMediaMetadataRetriever.addMetadata(url(id), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String url(int id) {
        return server.httpUrl() + "/videos/v" + id + ".mp4";
    }

    private ActivityController<ShortVideoActivity> open(int id, String nick, String title, String more) {
        return open(id, url(id), nick, title, more);
    }

    /**
     * The JSON is built by plain concatenation with no escaping, so nick, title and url must hold
     * no quote or backslash. more is raw JSON put before the closing brace and must start with a
     * comma when not empty. setup() takes the activity through create, start and resume.
     */
    private ActivityController<ShortVideoActivity> open(int id, String url, String nick, String title, String more) {
        String data = "{\"video_id\":\"" + id + "\",\"current_url\":\"" + url + "\",\"current_nick\":\"" + nick
                + "\",\"current_video_name\":\"" + title + "\"" + more + "}";
        return Robolectric.buildActivity(ShortVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class)
                        .putExtra(ShortVideoActivity.VIDEO_DATA, data)).setup();
    }

    /**
     * Checks the condition first. Each round then idles the main looper 100 ms of virtual time and
     * sleeps 50 ms of real time so background threads can post their results. After 10 s of real
     * time the assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static RecyclerView list(ShortVideoActivity activity) {
        return activity.findViewById(R.id.rvVideo);
    }

    private static int count(ShortVideoActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    /**
     * After a swipe has snapped, only the page on screen has its top at 0; while the list is
     * mid-scroll no child qualifies and the AssertionError is thrown.
     */
    private static View page(ShortVideoActivity activity) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() == 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no page fills the screen");
    }

    // the page on screen: its position, nickname and title; and that its video plays
    private String shown(ShortVideoActivity activity, int id) {
        View page = page(activity);
        // These checks read the latest player, so they pass only if the page on screen made that
        // player, on the URL of the given id.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(url(id)), player.getDataSource());
        assertEquals(View.GONE, page.findViewById(R.id.ivCover).getVisibility());
        return list(activity).getChildAdapterPosition(page) + " " + ((TextView) page.findViewById(R.id.tvNickname)).getText()
                + " " + ((TextView) page.findViewById(R.id.tvContent)).getText();
    }

    // a finger drags the page 40% of the screen in 50 ms and lets go: to the next page or back
    private static void swipe(ShortVideoActivity activity, boolean next) throws InterruptedException {
        RecyclerView list = list(activity);
        // to mirrors from, so both directions drag 40% of the height: in a 1000 px list, next
        // drags 700 to 300 and back drags 300 to 700, in five 80 px moves 10 ms apart.
        float x = list.getWidth() / 2f, from = list.getHeight() * (next ? 0.7f : 0.3f), to = list.getHeight() - from;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
        // The fling and snap must end first; only then does settle let the new page's player
        // prepare and start.
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        settle();
    }

    private static void settle() {
        // Virtual time only: 500 ms covers the 100 ms preparation delay and the rendering-start
        // event 1 ms into playback, after which the cover is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void playsPagesDownAndUpAndCloses() throws Exception {
        ActivityController<ShortVideoActivity> controller = open(104, "王老师", "运动会入场", "");
        ShortVideoActivity activity = controller.get();
        // the one page loads the 3 earlier videos above it and 5 later ones below, and stays on its own video
        waitFor(() -> count(activity) == 9);
        settle();
        // Position 3 because 101, 102 and 103 sit above 104.
        assertEquals("3 @王老师 运动会入场", shown(activity, 104));

        swipe(activity, false);
        assertEquals("2 @张老师 实验课：水的沸腾", shown(activity, 103));
        // From position 2, six swipes down reach position 8, which is 109, since 101 to 109 fill
        // positions 0 to 8.
        for (int i = 0; i < 6; i++) {
            swipe(activity, true);
        }
        assertEquals("8 @张老师 美术作品展", shown(activity, 109));
        // the last page loads what follows it
        waitFor(() -> count(activity) == 12);
        // With 110 to 112 added after 109 the count is 12, and this swipe lands on 110 at position
        // 9.
        swipe(activity, true);
        assertEquals("9 @王老师 英语角", shown(activity, 110));
        // the video loops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2500 ms is past the 2000 ms length, so a player that did not loop would have completed
        // rather than stay STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        activity.findViewById(R.id.ibBack).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // END is the state a shadow player reports after release, so destroying the activity must
        // release its last player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** The device's metadata reader on a slow network: it opens a video once the test lets the network answer. */
    @Implements(MediaMetadataRetriever.class)
    public static class SlowNetworkRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Must be set before the activity reads a video size, since setDataSource waits on it.
         */
        static CountDownLatch network;

        @Implementation
        protected void setDataSource(String uri, Map<String, String> headers) {
            try {
                // The result of the wait is ignored, so after 10 s without countDown the read goes
                // ahead anyway.
                network.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Only the (String, Map) overload is delayed; after the wait it reads the metadata
            // registered in startServer as usual.
            super.setDataSource(uri, headers);
        }
    }

    @Test
    @Config(shadows = SlowNetworkRetriever.class)
    public void closingBeforeTheVideoSizeIsReadLeavesNothingPlaying() throws Exception {
        // A new latch for each run, since a latch that has been counted down stays open.
        SlowNetworkRetriever.network = new CountDownLatch(1);
        ActivityController<ShortVideoActivity> controller = open(104, "王老师", "运动会入场", "");
        controller.get().findViewById(R.id.ibBack).performClick();
        // The screen is closed and destroyed while the size read is still blocked in the
        // retriever.
        controller.pause().stop().destroy();
        // the size read started on the page comes back after the screen is gone
        SlowNetworkRetriever.network.countDown();
        // Waits until two entries have been logged under the tag zzm before checking the player.
        waitFor(() -> ShadowLog.getLogsForTag("zzm").size() == 2);
        settle();
        // Had the late size result made a new player, player would point at it and not be in END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void siidKeepsItsVideosZeroSpuidAsksForAllAndUpLoadsKeepThePage() throws Exception {
        // SIID 1 keeps that school's videos (101 102 103 105 106 107 109 110 111); SPUID 0 is sent empty
        ShortVideoActivity activity = open(110, "王老师", "英语角", ",\"siid\":\"1\",\"spuid\":\"0\"").get();
        // Around 110 come five earlier school videos (103 105 106 107 109) and the one later one
        // (111): 5 + 1 + 1 = 7, with 110 at position 5.
        waitFor(() -> count(activity) == 7);
        settle();
        assertEquals("5 @王老师 英语角", shown(activity, 110));
        for (int i = 0; i < 5; i++) {
            // Five swipes back from position 5 reach position 0, video 103, the first page.
            swipe(activity, false);
        }
        // back on the first page: the videos before it are loaded above it, the page on screen stays
        waitFor(() -> count(activity) == 9);
        settle();
        // 101 and 102 are inserted above, so 103 moves from position 0 to 2 while staying on
        // screen.
        assertEquals("2 @张老师 实验课：水的沸腾", shown(activity, 103));
        swipe(activity, false);
        assertEquals("1 @李老师 课间操", shown(activity, 102));
    }

    @Test
    public void wronglySignedRequestsLoadNothing() throws Exception {
        File data = new File(temp.getRoot(), "videos/videos.json");
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Replacing the secret value in the server's data makes the server's secret differ from
        // the one the app signs with.
        Files.write(data.toPath(), json.replace("YOUR_JKLJ_APP_SECRET", "another-secret").getBytes(StandardCharsets.UTF_8));

        ShortVideoActivity activity = open(104, "王老师", "运动会入场", "").get();
        // Two answers are awaited, one for the videos after the opened page and one for those
        // before it.
        waitFor(() -> ShadowLog.getLogsForTag("test").stream().filter(log -> log.msg.contains("签名错误")).count() == 2);
        settle();
        // Only the page built from the intent is left, at position 0, and its video still plays.
        assertEquals(1, count(activity));
        assertEquals("0 @王老师 运动会入场", shown(activity, 104));
    }

    @Test
    public void anErrorPageFromTheServerLoadsNothingAndCrashesNothing() throws Exception {
        // the server's data can't be read: it answers its error page, not JSON
        Files.write(new File(temp.getRoot(), "videos/videos.json").toPath(), "{\"videos\":[".getBytes(StandardCharsets.UTF_8));
        // Crashes on any thread, OkHttp's callback threads included, go into this list instead of
        // ending the run; the handler from before is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ShortVideoActivity activity = open(104, "王老师", "运动会入场", "").get();
            waitFor(() -> ShadowLog.getLogsForTag("test").stream().filter(log -> log.msg.startsWith("body:")
                    || log.msg.startsWith("upbody:")).count() == 2);
            // OkHttp's call threads are named starting with "OkHttp http". Once none is alive,
            // every callback has finished and any exception it threw is already in crashes.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
            settle();
            // Comparing with an empty list prints any caught exceptions in the failure message.
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertEquals(1, count(activity));
            assertEquals("0 @王老师 运动会入场", shown(activity, 104));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // a screen of density 2: the frame is the video's own size in pixels, or 500 x 1000 dp before it is known
    @Test
    @Config(qualifiers = "xhdpi")
    public void anUnreachableVideoKeepsItsPageAndFramesAreSizedOnce() throws Exception {
        // the reader and the player fail on a video the server does not have, as on a device
        String missing = server.httpUrl() + "/videos/v199.mp4";
        // Registered for this exact URL, so only the opened page's video fails; the other pages
        // use the URLs from startServer.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing), new IllegalArgumentException("setDataSource failed"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("not found"));
        // The id is still 104, so neighbours load around it as in the first test and the count
        // reaches 9.
        ShortVideoActivity activity = open(104, missing, "王老师", "运动会入场", "").get();
        waitFor(() -> count(activity) == 9);
        settle();
        View page = page(activity);
        // shown is not used here, since no player for this page ever starts.
        assertEquals("3 @王老师 运动会入场", list(activity).getChildAdapterPosition(page) + " "
                + ((TextView) page.findViewById(R.id.tvNickname)).getText() + " " + ((TextView) page.findViewById(R.id.tvContent)).getText());
        // The cover stays visible because the video never renders a first frame.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivCover).getVisibility());
        // 500 x 1000 dp at density 2 is 1000 x 2000 px, the frame used while the video's size is
        // unknown.
        assertEquals("1000x2000", frame(page));

        swipe(activity, true);
        assertEquals("4 @李老师 书法练习", shown(activity, 105));
        // For 105 the retriever reports 72 x 128, and the frame takes those numbers as pixels, not
        // scaled by density.
        assertEquals("72x128", frame(page(activity)));
    }

    /**
     * Reads the layout params, that is the size set in code, not the measured size.
     */
    private static String frame(View page) {
        View frame = page.findViewById(R.id.flVideo);
        return frame.getLayoutParams().width + "x" + frame.getLayoutParams().height;
    }

    @Test
    public void missingVideoDataToastsAndClosesCleanly() {
        // No VIDEO_DATA extra, so the activity has no video to play.
        ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class).setup();
        assertEquals("播放出错，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
