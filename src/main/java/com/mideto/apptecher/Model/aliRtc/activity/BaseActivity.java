/*
 * Base screen for RTC calls. It reads RTCAuthInfo from the launching Intent, opens a web-socket
 * client keyed by the auth info's uck, and fetches the courseware list from the app server.
 * initView or parainitView set the mic, video and role-dependent controls from LocalUserSetting
 * and the auth data, so the layout must contain the ids they look up. User actions flip
 * LocalUserSetting, mirror it onto mAliRtcEngine and the label texts, and send JSON command
 * envelopes over the socket; each envelope's ClientRtcStatus is read back from those labels. The
 * courseware list feeds a bottom dialog whose play and stop buttons download and play files as
 * audio accompaniment, and finishAction tears down the foreground service and the engine.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alivc.rtc.AliRtcEngine;
import com.google.gson.JsonObject;
import com.mideto.apptecher.Model.DeviceUuidFactory;
import com.mideto.apptecher.Model.GJsonUtils;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.aliRtc.service.ForegroundService;
import com.mideto.apptecher.Model.aliRtc.utils.AppUtils;
import com.mideto.apptecher.Model.aliRtc.utils.JWebSocketClient;
import com.mideto.apptecher.Model.aliRtc.utils.LocalUserSetting;
import com.mideto.apptecher.Model.aliRtc.utils.PermissionUtils;
import com.mideto.apptecher.Model.aliRtc.utils.RtcConstants;
import com.mideto.apptecher.Model.aliRtc.utils.ThreadUtils;
import com.mideto.apptecher.Model.beans.SuOnlineclassCourserwareListResponse;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.Model.netcore.Files.FileUtils;
import com.mideto.apptecher.Model.netcore.coreUtilities.CloudUtility;
import com.mideto.apptecher.Model.netcore.coreUtilities.HttpDownloader;
import com.mideto.apptecher.R;
import com.just.agentweb.AgentWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.sdk.SophonSurfaceView;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    protected Bundle mBundle;
    /**
     * Filled by getIntentData from the "rtcAuthInfo" extra; nearly every method dereferences it,
     * and most also dereference getData(), so both must be present once the screen is built.
     */
    protected RTCAuthInfo mRtcAuthInfo;
    protected Intent mForeServiceIntent;
    /**
     * Stays null until set outside this class; each engine call here is guarded by a null check,
     * so UI state still changes when there is no engine.
     */
    public AliRtcEngine mAliRtcEngine;
    /**
     * Holds the invite dialog while it is open; closePupupDialog dismisses it and resets it to
     * null.
     */
    protected Dialog pupUpDialog;
    protected List<String> mUserList = new ArrayList<>();
    /**
     * Shared by the courseware fetch callback, the list dialog's adapter and
     * playCourse/stopCourse; entry i carries course_number i + 1, so a 1-based number maps back to
     * index number - 1.
     */
    private List<HashMap<String, Object>> mCoursewareData = new ArrayList<>();
    /**
     * Null until OpenCoursewareFrame runs, so a list response that arrives before any dialog is
     * opened only fills mCoursewareData.
     */
    private RtcCourseWareSimpleAdapter mCoursewareAdapter;

    /**
     * Overwritten on each courseware request and read again in that request's failure log.
     */
    protected String webApiUrl;

    public String logo = "logo";
    /**
     * Overwritten by GetRtcCurrentStatusCode with the page digit it computes.
     */
    public String type = "";  //0==单人模式 1==chatting双人模式 2==3分屏  3==n屏模式


    public void setUpSplash() {
        // Waits 1000 ms, then asks for the camera, storage and audio permissions on the UI thread;
        // when they are granted, mGrant recreates the activity.
        ThreadUtils.runOnUiThread(() -> requestPermission(), 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the socket setup and the courseware request below both read
        // mRtcAuthInfo.
        getIntentData();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);

        String uck = mRtcAuthInfo != null ? mRtcAuthInfo.uck : "";
        // The socket client is opened only when the auth info has a non-empty uck; the send
        // methods apply the same check before sending.
        if(uck != null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).init();
        }
        // Passing "会议资料" selects the meeting courseware endpoint and the businessID request key.
        sendSuOnlineclassCourserwareList("会议资料");
    }

    protected boolean isRemoteTeacher(String userId) {
        Log.i("test", "isRemoteTeacher "+userId+" / "+mRtcAuthInfo.getData().sponsorId);
        // Returns true only when userId equals the sponsorId from the auth data, so a null userId
        // yields false.
        if(mRtcAuthInfo.getData().sponsorId.equals(userId))
            return true;
        else
            return false;
    }

    /**
     * 获取Intent传递过来的数据
     */
    protected void getIntentData() {
        // A launch without extras leaves mRtcAuthInfo null; only a log line records it.
        mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            mRtcAuthInfo = (RTCAuthInfo) mBundle.getSerializable("rtcAuthInfo");
        }
        if (mRtcAuthInfo == null) Log.i("test", "mRtcAuthInfo == null ");
    }

    protected AliRtcEngine.AliVideoCanvas createCanvasIfNull(AliRtcEngine.AliVideoCanvas canvas) {
        // A canvas that already has a view is returned unchanged; a missing canvas or a canvas
        // without a view gets a new surface view.
        if (canvas == null || canvas.view == null) {
            canvas = new AliRtcEngine.AliVideoCanvas();
            SophonSurfaceView surfaceView = new SophonSurfaceView(this);
            // Both z-order flags put the new surface above the window's other content, so a small
            // video view is not hidden by the layout behind it.
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            canvas.view = surfaceView;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }

        return canvas;
    }

    //得到用户对与麦克风状态及当前处于哪个页面的共同说明
    protected String GetRtcCurrentStatusCode() {
        CharSequence muteText = ((TextView) findViewById(R.id.mute_textview)).getText();
        // The label "关麦克风" is shown while the mic is live (see initView), so a live mic gives "0"
        // and a muted mic gives "1".
        String mMuteStatus = "关麦克风".contentEquals(muteText)?"0":"1";

        CharSequence videoText = ((TextView) findViewById(R.id.video_textview)).getText();
        // "开启视频" is the label shown while video is closed, so closed video gives "0" and open
        // video gives "1".
        String mVideoStatus = "开启视频".contentEquals(videoText) ? "0" : "1";
        String mPageType;
        // Exact class comparison: a subclass of one of these activities does not match and falls
        // through to "0".
        if(this.getClass() == AliRtcChatActivity.class)
        {
            mPageType = "1";
        }else if(this.getClass() == AliRtcTwoGridListActivity.class)
        {
            mPageType =  "2";
        }else if(this.getClass() == AliRtcThreeListActivity.class)
        {
            mPageType = "3";
        }else
        {
            mPageType =  "0";
        }

        // Four characters: a leading "1", then mic, video and page digits. Example:
        // AliRtcChatActivity with a live mic and open video gives "1" + "0" + "1" + "1" = "1011".
        String resultType = "1"+mMuteStatus+mVideoStatus+mPageType;
        type = mPageType;

        return resultType;
    }

    protected  void initView(){
        ((TextView) findViewById(R.id.tv_finish)).setOnClickListener(this);
        ((TextView) findViewById(R.id.mute_all_users)).setOnClickListener(this);

        // Labels are always set as a pair, because GetRtcCurrentStatusCode later reads the state
        // back from the label text rather than from LocalUserSetting.
        if (!LocalUserSetting.getInstance().getIsVideoClosed()) {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_on);
            ((TextView) findViewById(R.id.video_textview)).setText("关闭视频");
        } else {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_off);
            ((TextView) findViewById(R.id.video_textview)).setText("开启视频");
        }
        if(LocalUserSetting.getInstance().getIsAudioMuted()){
            ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
            ((TextView)findViewById(R.id.mute_textview)).setText("开麦克风");
        }else{
            ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
            ((TextView)findViewById(R.id.mute_textview)).setText("关麦克风");
        }

        // Outside the meeting module the invite entry is hidden and the material label is
        // retitled.
        if(!mRtcAuthInfo.getData().isMeetingModule()) {
            ((TextView) findViewById(R.id.ziliao_txtview)).setText("会议资料");
            findViewById(R.id.invite_layout).setVisibility(View.GONE);
        }

        // In functional module 1 a participant who is not the sponsor loses the right button, the
        // bottom bar and the mute-all control; the sponsor instead loses the material layout,
        // which may be absent from the layout and is null-checked.
        if(mRtcAuthInfo.getData().functionalModule == 1){
            if(!mRtcAuthInfo.getData().userid.equals(mRtcAuthInfo.getData().sponsorId)){
                findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
                findViewById(R.id.botton_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mute_all_users).setVisibility(View.INVISIBLE);
            }else{
                LinearLayout ll_ziliao = findViewById(R.id.ziliao_layout);
                if(ll_ziliao != null)
                    ll_ziliao.setVisibility(View.GONE);
            }
        }
        // In functional module 2 only the bottom bar and the right button are hidden for
        // non-sponsors.
        if(mRtcAuthInfo.getData().functionalModule == 2){
            if(!mRtcAuthInfo.getData().userid.equals(mRtcAuthInfo.getData().sponsorId)) {
                findViewById(R.id.botton_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Variant of initView for screens that also pass mute-all state, meeting mode and the teacher
     * id; meetingmodel must be non-null because equals is called on it.
     */
    protected  void parainitView(boolean muteAll, String meetingmodel, String teacherUserid){
        ((TextView) findViewById(R.id.tv_finish)).setOnClickListener(this);
        ((TextView) findViewById(R.id.mute_all_users)).setOnClickListener(this);

        if (!LocalUserSetting.getInstance().getIsVideoClosed()) {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_on);
            ((TextView) findViewById(R.id.video_textview)).setText("关闭视频");
        } else {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_off);
            ((TextView) findViewById(R.id.video_textview)).setText("开启视频");
        }
        // The mic label changes only when teacherUserid is the sponsor: muteAll false shows the
        // muted icon with "开麦克风", true shows the live icon with "关麦克风".
        if(isRemoteTeacher(teacherUserid)) {
            if(!muteAll){
                ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                ((TextView)findViewById(R.id.mute_textview)).setText("开麦克风");
            }else{
                ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
                ((TextView)findViewById(R.id.mute_textview)).setText("关麦克风");
            }
        }

        // The mute-all control is labelled with the mode it switches to, so "meeting" offers
        // discussion mode and any other value offers meeting mode.
        if(meetingmodel.equals("meeting")){
        	((TextView) findViewById(R.id.mute_all_users)).setText("进入讨论模式");
        }
        else{
        	((TextView) findViewById(R.id.mute_all_users)).setText("进入会议模式");
        }

        if(!mRtcAuthInfo.getData().isMeetingModule()) {
            ((TextView) findViewById(R.id.ziliao_txtview)).setText("课件资料");
            findViewById(R.id.invite_layout).setVisibility(View.GONE);
        }

        if(mRtcAuthInfo.getData().functionalModule == 1){
            if(!mRtcAuthInfo.getData().userid.equals(mRtcAuthInfo.getData().sponsorId)){
                findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
                findViewById(R.id.botton_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.mute_all_users).setVisibility(View.INVISIBLE);
            }else{
                LinearLayout ll_ziliao = findViewById(R.id.ziliao_layout);
                if(ll_ziliao != null)
                    ll_ziliao.setVisibility(View.GONE);
                // Unlike initView, the sponsor in module 1 also gets the courseware label
                // retitled; this id is not null-checked, so the layout must contain it.
                TextView tv_ziliao = findViewById(R.id.courseware_textview);
                tv_ziliao.setText("会议资料");
            }
        }
        if(mRtcAuthInfo.getData().functionalModule == 2){
            if(!mRtcAuthInfo.getData().userid.equals(mRtcAuthInfo.getData().sponsorId)) {
                findViewById(R.id.botton_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void closePupupDialog() {
        if (pupUpDialog != null) {
            pupUpDialog.dismiss();
            // Clearing the field makes repeated calls do nothing and lets showInviteDialog build a
            // fresh dialog next time.
            pupUpDialog = null;
        }
    }

    protected void processOccurError(int error) {
        // Only these two engine error codes lead to the exit dialog; every other code is ignored
        // here.
        if (error == 16908812 || error == 33620229) {
            noSessionExit(error);
        }
    }

    /*
     * SDK状态无效时退出房间
     */
    protected void noSessionExit(final int errorCode) {
        // runOnUiThread lets this be called from a non-UI callback thread, because the dialog must
        // be built and shown on the UI thread.
        runOnUiThread(() -> new AlertDialog.Builder(BaseActivity.this)
                .setTitle("ErrorCode : " + errorCode)
                .setMessage("网络超时，请退出房间")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // Leaving goes through onBackPressed, so any back handling a subclass adds
                    // also runs.
                    onBackPressed();
                })
                .create()
                .show());
    }

    /**
     * 动态申请权限
     */
    private void requestPermission() {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // mGrant receives the outcome, either now or through onRequestPermissionsResult with code
        // 100.
        PermissionUtils.requestMultiPermissions(this, permissions, mGrant);
    }

    /**
     * Grant recreates the activity so the screen is built again with the permissions in place;
     * cancel shows a toast and closes the screen.
     */
    private PermissionUtils.PermissionGrant mGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // 权限已授予：重建页面，创建引擎并加入频道
            recreate();
        }

        @Override
        public void onPermissionCancel() {
            Toast.makeText(getApplicationContext(), getString(R.string.netcloud_alirtc_permission), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 results are passed to PermissionUtils together with mGrant.
        if (requestCode == 100) {
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mGrant);
        } else if (requestCode == 1) {
            // Code 1 is the write-storage request made by playCourse and stopCourse; once it is
            // granted and storage is mounted, the CourseWares folder on external storage is
            // created if missing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File path1 = new File(Environment.getExternalStorageDirectory() +"/CourseWares/");
                if (!path1.exists()) {
                    Log.d("jim", "path1 create:" + (path1.mkdirs()));
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a screen launched with code 100 asks for the permissions again after a
        // 500 ms delay.
        if (requestCode == 100) {
            new Handler().postDelayed(this::requestPermission, 500);
        }

        // On every activity result the video and mic labels are rebuilt from LocalUserSetting, so
        // they match the stored flags when this screen comes back to the front.
        if (!LocalUserSetting.getInstance().getIsVideoClosed()) {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_on);
            ((TextView) findViewById(R.id.video_textview)).setText("关闭视频");
        } else {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_off);
            ((TextView) findViewById(R.id.video_textview)).setText("开启视频");
        }
        if(LocalUserSetting.getInstance().getIsAudioMuted()){
            ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
            ((TextView)findViewById(R.id.mute_textview)).setText("开麦克风");
        }else{
            ((ImageView)findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
            ((TextView)findViewById(R.id.mute_textview)).setText("关麦克风");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showInviteDialog(){
        // The link is the server-config value for "inviteUrl" with "?params=" and the business id
        // added; for config value V and business id 42 it is "V?params=42".
        String inviteUrl = MmkvTools.getInstance().getAppServerConfigs("inviteUrl")+"?params="+mRtcAuthInfo.getData().businessId;
        LayoutInflater factory = LayoutInflater.from(this);
        Log.e("test", " showInviteDialog  = "+inviteUrl);
        final View view = factory.inflate(R.layout.netcloud_popup_layout, null);

        // The dialog is kept in pupUpDialog so that closePupupDialog, wired to the close icon
        // below, can dismiss it.
        pupUpDialog = new Dialog(this, R.style.netcloud_NoBackGroundDialog);//获取dialog
        pupUpDialog.setContentView(view);//设置显示你定义好的View
        pupUpDialog.show();
        AgentWebView mWv = view.findViewById(R.id.agent_wv);
        mWv.loadUrl(inviteUrl);
        mWv.requestFocusFromTouch();
        view.findViewById(R.id.close_icon).setOnClickListener(v -> closePupupDialog());
    }

    public void muteAction() {
        // Flips the stored flag first and then reads it back, so the engine and the label follow
        // the new value. Example: stored false becomes true, the mic is muted and the label reads
        // "开麦克风".
        LocalUserSetting.getInstance().setAudioMuted(!LocalUserSetting.getInstance().getIsAudioMuted());

        if(!LocalUserSetting.getInstance().getIsAudioMuted()) {
            if(mAliRtcEngine!=null) mAliRtcEngine.muteLocalMic(false);
            ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
            ((TextView) findViewById(R.id.mute_textview)).setText("关麦克风");
        } else {
            if(mAliRtcEngine!=null) mAliRtcEngine.muteLocalMic(true);
            ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
            ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
        }
    }
    public void muteAllAction() {
        // Same flip of the local mute flag as muteAction, but the labels are set before the engine
        // call, which passes the stored flag directly.
        LocalUserSetting.getInstance().setAudioMuted(!LocalUserSetting.getInstance().getIsAudioMuted());
        if(LocalUserSetting.getInstance().getIsAudioMuted()) {
            ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
            ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
        } else {
            ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
            ((TextView) findViewById(R.id.mute_textview)).setText("关麦克风");
        }
        if(mAliRtcEngine!=null) mAliRtcEngine.muteLocalMic(LocalUserSetting.getInstance().getIsAudioMuted());
    }

    public void videoAction(boolean isVideoClosed) {
        // Sets the requested state rather than flipping it; onClick passes the negation of the
        // stored flag to get a toggle.
        LocalUserSetting.getInstance().setVideoClosed(isVideoClosed);
        if(isVideoClosed) {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_off);
            ((TextView) findViewById(R.id.video_textview)).setText("开启视频");
        } else {
            ((ImageView) findViewById(R.id.video_icon)).setImageResource(R.drawable.netcloud_video_on);
            ((TextView) findViewById(R.id.video_textview)).setText("关闭视频");
        }
        // The labels are updated before the message is built, because sendMuteCameraMessage reads
        // the status code back from them.
        if(mAliRtcEngine != null) mAliRtcEngine.muteLocalCamera(isVideoClosed, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        sendMuteCameraMessage();
    }
    //根据视频状态发送消息
    private void sendMuteCameraMessage() {

        // The inner object carries channel, sender, status code, device UUID and the command; it
        // is serialized to a string and placed in the outer "Message" field, so the payload is
        // JSON encoded twice.
        String StatusCode = GetRtcCurrentStatusCode();
        JsonObject object = new JsonObject();
        object.addProperty("RtcChannelId", mRtcAuthInfo.getData().channelId);
        object.addProperty("MessageFromUserRtcId", mRtcAuthInfo.getData().userid);
        object.addProperty("ClientRtcStatus", StatusCode);
        object.addProperty("UUIDByKeyChain",new DeviceUuidFactory(getApplicationContext()).getDeviceUuidString());

        // The command name comes from the stored video flag: closed sends CloseSelfCamera and open
        // sends OpenSelfCamera.
        if(LocalUserSetting.getInstance().getIsVideoClosed()){
            object.addProperty("CommandName", "CloseSelfCamera");
        }else{
            object.addProperty("CommandName", "OpenSelfCamera");
        }
        JsonObject object1 = new JsonObject();
        object1.addProperty("BusinessType", "Enterprises.Framework.Offices.SocketMeetingCenter");
        object1.addProperty("Message", object.toString());

        Log.i("test", "sendMuteCameraMessage ========= "+object1.toString());
        String uck = mRtcAuthInfo != null ? mRtcAuthInfo.uck : "";
        if(uck != null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).send(object1.toString());
        }
    }
    public void flipAction() {
        if(mAliRtcEngine != null) mAliRtcEngine.switchCamera();
    }

    protected void finishAction() throws JSONException {
        sendOnlineMeetingClose();
        // The service is stopped only when an intent was kept and the service is reported as
        // running.
        if(mForeServiceIntent != null && AppUtils.isServiceRunning(getApplicationContext(), ForegroundService.class.getName())){
            stopService(mForeServiceIntent);
        }

        if (mAliRtcEngine != null) {
            // Listeners are cleared before the preview stops and the channel is left, so engine
            // callbacks no longer reach this activity during teardown.
            mAliRtcEngine.setRtcEngineNotify(null);
            mAliRtcEngine.setRtcEngineEventListener(null);
            mAliRtcEngine.stopPreview();
            mAliRtcEngine.leaveChannel();
        }

        // The result code is set before finish so the launching screen receives
        // RtcFinishedActionResultCode.
        setResult(RtcConstants.RtcFinishedActionResultCode);
        finish();
    }

    /**
     * 发送控制所有人断麦的指令
     */
    void sendMuteAllUsersMessage(){

        // Same envelope as the camera message, with CommandName ControlAllMicrophone and
        // CommandArgument "0"; sendremoveMuteAllUsersMessage differs only in sending "1".
        String StatusCode = GetRtcCurrentStatusCode();
        JsonObject object = new JsonObject();
        object.addProperty("RtcChannelId", mRtcAuthInfo.getData().channelId);
        object.addProperty("MessageFromUserRtcId", mRtcAuthInfo.getData().userid);
        object.addProperty("ClientRtcStatus", StatusCode);
        object.addProperty("UUIDByKeyChain",new DeviceUuidFactory(getApplicationContext()).getDeviceUuidString());
        object.addProperty("CommandArgument", "0");
        object.addProperty("CommandName", "ControlAllMicrophone");

        JsonObject object1 = new JsonObject();
        object1.addProperty("BusinessType", "Enterprises.Framework.Offices.SocketMeetingCenter");
        object1.addProperty("Message", object.toString());

        Log.i("test", "sendMuteCameraMessage ========= "+object1.toString());
        String uck = mRtcAuthInfo != null ? mRtcAuthInfo.uck : "";
        if(uck != null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).send(object1.toString());
        }
    }
    void sendremoveMuteAllUsersMessage(){

        // Counterpart of sendMuteAllUsersMessage with CommandArgument "1"; the status code is
        // again read from the current labels.
        String StatusCode = GetRtcCurrentStatusCode();
        JsonObject object = new JsonObject();
        object.addProperty("RtcChannelId", mRtcAuthInfo.getData().channelId);
        object.addProperty("MessageFromUserRtcId", mRtcAuthInfo.getData().userid);
        object.addProperty("ClientRtcStatus", StatusCode);
        object.addProperty("UUIDByKeyChain",new DeviceUuidFactory(getApplicationContext()).getDeviceUuidString());
        object.addProperty("CommandArgument", "1");
        object.addProperty("CommandName", "ControlAllMicrophone");

        JsonObject object1 = new JsonObject();
        object1.addProperty("BusinessType", "Enterprises.Framework.Offices.SocketMeetingCenter");
        object1.addProperty("Message", object.toString());

        Log.i("test", "sendMuteCameraMessage ========= "+object1.toString());
        String uck = mRtcAuthInfo != null ? mRtcAuthInfo.uck : "";
        if(uck != null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).send(object1.toString());
        }
    }
    private void sendOnlineMeetingClose() throws JSONException {
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; this activity is the listener for the finish and mute-all
        // controls set in initView, and the course play/stop buttons reach here through their ids.
        switch (view.getId()){
            case R.id.tv_finish:
                finish();
                break;
            case R.id.mute_layout:
                Log.i("test", "mute =========");
            break;
            case R.id.video_layout:
                Log.i("test", "video =========");
                // The stored video flag is negated, so each click toggles the camera.
                videoAction(!LocalUserSetting.getInstance().getIsVideoClosed());
                break;
            case R.id.courseware_layout:

                OpenCoursewareFrame();
                break;
            case R.id.flip_btn:
                flipAction();
                break;
            case R.id.ziliao_layout:
                Toast.makeText(this, "本功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            case R.id.invite_layout:
                showInviteDialog();
                break;
            case R.id.course_play:
                playCourse(view);
                break;
            case R.id.course_stop:
                stopCourse(view);
                break;
            default:
                break;
        }
    }

    private void playCourse(View view) {
        if (mCoursewareData != null && view.getTag() != null) {
            // The view's tag is parsed as a 1-based course number, e.g. tag "3" selects
            // mCoursewareData index 2; a tag that is not a number throws NumberFormatException.
            int itemIndex = Integer.parseInt(view.getTag().toString()) - 1;
            HashMap<String, Object> map = mCoursewareData.get(itemIndex);
            // Only the last path segment of the course name is kept and ".mp4" is added if
            // missing: "dir/lesson1" becomes "lesson1.mp4" and "a/b.mp4" stays "b.mp4".
            String course_name = new File(map.get("course_name").toString()).getName();
            String inner_course_name = course_name.endsWith(".mp4") ? course_name : course_name + ".mp4";
            String course_download_url = map.get("course_download_url").toString();
            // Request code 1 is handled in onRequestPermissionsResult, which creates the
            // CourseWares folder.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            final String course_name_full_name = FileUtils.GetFileFullName(inner_course_name, "CourseWares");

            // A file already in CourseWares is played at once; otherwise it is downloaded on a new
            // thread and played from that thread only when downloadFiles returns 0.
            if (!FileUtils.isFileExist(inner_course_name, "CourseWares")) {
                HttpDownloader downloader = new HttpDownloader();
                Thread downloadThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            int downloadResult = downloader.downloadFiles(course_download_url, "CourseWares", inner_course_name);
                            if (downloadResult == 0) {
                                if (mAliRtcEngine != null) {
                                    mAliRtcEngine.startAudioAccompany(course_name_full_name,
                                            false, false, -1);
                                }
                            } else {
                                // Any non-zero download result is only logged and nothing is
                                // played.
                                Log.d("ERROR", "playCourse: downloadResult = " + downloadResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                downloadThread.start();
            } else {
                    if (mAliRtcEngine != null) {
                        mAliRtcEngine.startAudioAccompany(course_name_full_name,
                                false, false, -1);
                    }
            }
        }
    }

    private void stopCourse(View view) {
        if (mCoursewareData != null && view.getTag() != null) {
            // Reads the same 1-based tag as playCourse; the engine call below stops whatever
            // accompaniment is playing, not only this entry.
            int itemIndex = Integer.parseInt(view.getTag().toString()) - 1;
            HashMap<String, Object> map = mCoursewareData.get(itemIndex);

            String course_name = new File(map.get("course_name").toString()).getName();
            String inner_course_name = course_name.endsWith(".mp4") ? course_name : course_name + ".mp4";
            String course_download_url = map.get("course_download_url").toString();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            final String course_name_full_name = FileUtils.GetFileFullName(inner_course_name, "CourseWares");

            if (mAliRtcEngine != null) {
                mAliRtcEngine.stopAudioAccompany();
            }
        }
    }

    private void sendSuOnlineclassCourserwareList(String type) {
        // Nothing is requested when there is no auth info or it has no data.
        if(mRtcAuthInfo != null){
            if(mRtcAuthInfo.data == null) return;
            else{
                try {

                    // The type argument hides the type field here and picks both the endpoint and
                    // the id key: "会议资料" uses OnlineMeetingCourserwareList with businessID, and
                    // any other value uses SuOnlineclassCourserwareList with SUCPID.
                    if(type.equals("会议资料")){
                        webApiUrl = MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl")+"OnlineMeetingCourserwareList";
                    }
                    else{
                        webApiUrl = MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl")+"SuOnlineclassCourserwareList";
                    }

                    JSONObject jsonObject1 = new JSONObject();
                    if(type.equals("会议资料")){
                        jsonObject1.put("businessID", mRtcAuthInfo.data.businessId);
                    }else{
                        jsonObject1.put("SUCPID", mRtcAuthInfo.data.businessId);

                    }

                    CloudUtility.PostJsonDataToWebApi(webApiUrl, jsonObject1, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i("test", webApiUrl+" failure  : " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Runs on the HTTP client's callback thread; the body is read once and
                            // parsed with Gson into the response bean.
                            String jsonString = response.body().string();
                            Log.i("test", jsonString);
                            SuOnlineclassCourserwareListResponse data =
                                    GJsonUtils.getGson().fromJson(jsonString, SuOnlineclassCourserwareListResponse.class);

                            if (data != null) {
                                if (data.data != null) {
                                    // the list and an open dialog's adapter are changed on the UI thread
                                    runOnUiThread(() -> {
                                    // Entries are added after any already present and the list is
                                    // not cleared here, so a second successful response adds its
                                    // entries again, numbered from 1.
                                    for (int i = 0; i < data.data.length; i++) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("course_number", i + 1);
                                        map.put("course_name", data.data[i].kjname);
                                        map.put("course_download_url", data.data[i].kjurl);
                                        mCoursewareData.add(map);
                                    }
                                    if (mCoursewareAdapter != null) {
                                        mCoursewareAdapter.notifyDataSetChanged();
                                    }
                                    });
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void OpenCoursewareFrame() {
        // Each call builds a new bottom dialog and adapter over the same mCoursewareData list, and
        // the adapter is kept in mCoursewareAdapter so later responses refresh it.
        Dialog Courseware_Popup_bottomSheetDialog = new Dialog(this, R.style.netcloud_ActionSheetDialogStyle);
        View mCoursewarePopUpView = LayoutInflater.from(this).inflate(R.layout.netcloud_rtc_popup_courseware_list, null);
        ListView courseList = mCoursewarePopUpView.findViewById(R.id.rtcPopupCourseList);

        RtcCourseWareSimpleAdapter simpleAdapter = new RtcCourseWareSimpleAdapter(this, mCoursewareData,
                R.layout.netcloud_rtc_courseware_item,
                new String[]{"course_number", "course_name"},
                new int[]{R.id.course_number, R.id.course_name});

        courseList.setAdapter(simpleAdapter);
        mCoursewareAdapter = simpleAdapter;
        courseList.setOnItemClickListener(new ItemClickListener());
        Courseware_Popup_bottomSheetDialog.setContentView(mCoursewarePopUpView);
        Window dialogWindow = Courseware_Popup_bottomSheetDialog.getWindow();
        // With bottom gravity, y lifts the dialog 20 pixels above the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        Courseware_Popup_bottomSheetDialog.show();
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Builds the same envelope as the other commands, with a caller-chosen CommandName, the target
     * user id as CommandBusinessData and CommandArgument "0".
     */
    public void sendStickCameraMessage(String visitedUserID,String sticked) {

        String StatusCode = GetRtcCurrentStatusCode();

        JsonObject object = new JsonObject();
        object.addProperty("RtcChannelId", mRtcAuthInfo.getData().channelId);
        object.addProperty("MessageFromUserRtcId", mRtcAuthInfo.getData().userid);
        object.addProperty("ClientRtcStatus", StatusCode);
        object.addProperty("UUIDByKeyChain",new DeviceUuidFactory(getApplicationContext()).getDeviceUuidString());
        object.addProperty("CommandBusinessData", visitedUserID);
        object.addProperty("CommandArgument", "0");
        object.addProperty("CommandName", sticked);

        JsonObject object1 = new JsonObject();
        object1.addProperty("BusinessType", "Enterprises.Framework.Offices.SocketMeetingCenter");
        object1.addProperty("Message", object.toString());

        Log.i("test", "sendMuteCameraMessage ========= "+object1.toString());
        // Like the other senders, the message is sent only when the auth info has a non-empty uck.
        String uck = mRtcAuthInfo != null ? mRtcAuthInfo.uck : "";
        if(uck != null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).send(object1.toString());
        }

    }

}
