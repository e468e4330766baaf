/*
 * Launches MainActivity and the small screens it leads to, under Robolectric, and checks which
 * screen each one starts. launch passes the payload as the result extra; nextScreen pops the next
 * started intent and returns its class, so every call consumes one start. Consent lives in MMKV
 * under IsPrivatePass: the consent tests expect it unset, while eachPayloadReachesItsScreen sets
 * it to yes so that MainActivity routes the payload directly. The consent dialogs are shared
 * singletons and are closed after each test.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.PrivateDialog.PrivateDialog;
import com.mideto.apptecher.PrivateDialog.PrivateDialog2;
import com.mideto.apptecher.PrivateDialog.ProtocolActivity;
import com.mideto.apptecher.PrivateDialog.TermActivity;
import com.mideto.apptecher.ShortVideo.ShortVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

/** Jobs 1 to 5: consent, the launch payload, protocol and terms, failure screen, loading screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void closeDialogs() {
        // the dialogs are process-wide singletons: close them inside this test's environment
        PrivateDialog.getInstace().dismiss();
        PrivateDialog2.getInstace().dismiss();
    }

    private static MainActivity launch(String result) {
        // setup runs create, start and resume, so anything MainActivity starts on launch is
        // already queued when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("result", result)).setup().get();
    }

    private static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent, so successive calls see successive starts;
        // the result is null when nothing was started.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void consentIsAskedOnFreshInstallAndAgreeContinues() {
        MainActivity activity = launch("{\"current_url\":\"http://127.0.0.1/v.mp4\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("同意", text(dialog, R.id.tv_sava_dialog_confirg));
        assertNull(nextScreen(activity));

        // Opening the protocol or the terms leaves the dialog showing; each click's start is
        // consumed by its own nextScreen call.
        dialog.findViewById(R.id.tv_user_protocol).performClick();
        assertEquals(ProtocolActivity.class, nextScreen(activity));
        dialog.findViewById(R.id.tv_terms).performClick();
        assertEquals(TermActivity.class, nextScreen(activity));

        dialog.findViewById(R.id.tv_sava_dialog_confirg).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores yes, which later launches check, and then continues to the video screen
        // because the payload has current_url.
        assertEquals("yes", MmkvTools.getInstance().getAppServerConfigs("IsPrivatePass"));
        assertEquals(ShortVideoActivity.class, nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeExplainsAndItsConfirmAsksAgain() {
        MainActivity activity = launch("{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads before answering
        // Disagreeing replaces the consent dialog with an explaining one that offers to quit.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sava_dialog_cancel).performClick();

        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertEquals("退出应用", text(explain, R.id.tv_sava_dialog_cancel2));
        // Confirming there brings the consent dialog back, with nothing stored and no screen
        // started.
        explain.findViewById(R.id.tv_sava_dialog_confirg2).performClick();

        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertNotNull(again.findViewById(R.id.tv_user_protocol));
        assertEquals("", MmkvTools.getInstance().getAppServerConfigs("IsPrivatePass"));
        assertNull(nextScreen(activity));
    }

    @Test
    public void eachPayloadReachesItsScreen() {
        // With consent already stored, every launch routes straight from its payload.
        MmkvTools.getInstance().setAppServerConfigs("IsPrivatePass", "yes");

        // A facetype payload goes to face detection, with the raw JSON passed on unchanged.
        MainActivity face = launch("{\"facetype\":\"kaoqin\",\"userid\":\"u1\"}");
        Intent faceIntent = shadowOf(face).getNextStartedActivity();
        assertEquals(DetectLoginActivity.class, shadowOf(faceIntent).getIntentClass());
        assertEquals("{\"facetype\":\"kaoqin\",\"userid\":\"u1\"}", faceIntent.getStringExtra("result"));
        assertTrue(face.isFinishing());

        // A payload with uck and data goes to the RTC chat screen; with communicationType 2 the
        // extras turn capture on and playback off.
        Intent rtc = shadowOf(launch("{\"uck\":\"k1\",\"data\":{\"userid\":\"u1\",\"channelId\":\"c1\",\"communicationType\":2}}"))
                .getNextStartedActivity();
        assertEquals(AliRtcChatActivity.class, shadowOf(rtc).getIntentClass());
        assertTrue(rtc.getBooleanExtra("audioCapture", false));
        assertFalse(rtc.getBooleanExtra("audioPlay", true));
        assertEquals(2, rtc.getIntExtra("communicationType", 0));
        RTCAuthInfo info = (RTCAuthInfo) rtc.getSerializableExtra("rtcAuthInfo");
        assertEquals("c1", info.getData().channelId);
        assertEquals("k1", info.uck);

        // current_url leads to the video screen, which receives the payload JSON under VIDEO_DATA.
        Intent video = shadowOf(launch("{\"current_url\":\"http://127.0.0.1/v.mp4\",\"video_id\":\"7\"}")).getNextStartedActivity();
        assertEquals(ShortVideoActivity.class, shadowOf(video).getIntentClass());
        assertTrue(video.getStringExtra(ShortVideoActivity.VIDEO_DATA).contains("\"video_id\":\"7\""));

        // JSON that cannot be parsed, JSON matching no route, and a missing extra all end on
        // FailureActivity.
        assertEquals(FailureActivity.class, nextScreen(launch("not json")));
        assertEquals(FailureActivity.class, nextScreen(launch("{\"other\":1}")));
        assertEquals(FailureActivity.class,
                nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static String loadedPage(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The WebView is the first child of the container with id web; its last loaded URL names
        // the asset page.
        View web = ((ViewGroup) activity.findViewById(R.id.web)).getChildAt(0);
        return shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
    }

    @Test
    public void protocolAndTermsShowTheirPages() {
        assertEquals("file:android_asset/teacher-policy.html", loadedPage(ProtocolActivity.class));
        assertEquals("file:android_asset/teacher-info.html", loadedPage(TermActivity.class));
    }

    @Test
    public void failureScreenRescansOrGoesHomeAndExits() {
        FailureActivity activity = Robolectric.buildActivity(FailureActivity.class).setup().get();
        // Rescan returns to MainActivity.
        activity.cxBtn.performClick();
        assertEquals(MainActivity.class, nextScreen(activity));

        SecurityManager original = System.getSecurityManager();
        // The back button ends the process; a SecurityManager whose checkExit throws turns the
        // exit into an exception the test can catch, and its empty checkPermission allows
        // everything else, including restoring the original manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.backBtn.performClick();
            fail("the process should exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(original);
        }
        // The home intent is started before the exit, so it is still queued afterwards.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loadingScreenShowsTheLoadingDialog() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts are gathered from its whole view tree rather than looked up by id.
        assertTrue(dialogText(dialog.getWindow().getDecorView()).contains("正在加载中..."));
    }

    private static String dialogText(View view) {
        // Depth-first: a TextView yields its text, a ViewGroup the concatenated texts of its
        // children, and any other view an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(dialogText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
