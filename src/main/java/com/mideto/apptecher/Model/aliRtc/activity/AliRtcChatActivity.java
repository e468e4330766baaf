/*
 * Runs a video call screen for one RTC channel: one participant fills the main container and the
 * local camera sits in a small container. onCreate reads the intent extras, picks the pinned user
 * (the "istop" extra, or else sponsorId), creates the shared engine only when camera and
 * audio-settings permissions are granted, and applies the capture and playback flags. onResume
 * then fires the join click, restores the main screen, mute and meeting state, and registers the
 * WebSocket notify. Engine callbacks arrive on SDK threads and are posted to the UI thread. State
 * goes to AliRtcTwoGridListActivity in a Bundle plus the static local canvas, and comes back
 * through onActivityResult.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.mideto.apptecher.Model.DeviceUuidFactory;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.aliRtc.service.ForegroundService;
import com.mideto.apptecher.Model.aliRtc.utils.AliRtcConstants;
import com.mideto.apptecher.Model.aliRtc.utils.AppUtils;
import com.mideto.apptecher.Model.aliRtc.utils.DensityUtils;
import com.mideto.apptecher.Model.aliRtc.utils.JWebSocketClient;
import com.mideto.apptecher.Model.aliRtc.utils.RtcConstants;
import com.mideto.apptecher.Model.aliRtc.utils.RtcNavigatorHelper;
import com.mideto.apptecher.Model.aliRtc.utils.WebSocketNotify;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * The engine, auth info, user list and service intent come from BaseActivity, along with helpers
 * such as isRemoteTeacher, sendStickCameraMessage and createCanvasIfNull. This class drives them
 * through its own view and callback logic.
 */
public class AliRtcChatActivity extends BaseActivity {

    private static final String TAG =  AliRtcChatActivity.class.getName();

    //表头文件
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * Holds at most one full-size surface: either the local preview or the pinned remote camera.
     * Code that places a surface here clears the container first.
     */
    public LinearLayout mMainContainer;
    public FrameLayout mSmallContainer;
    public TextView mDisplayLabel;
    public ImageView mMuteImg;
    private Bundle mBundle;                // 来自intent的数据集合
    /**
     * When null, the main screen shows the local preview. It is set the first time a uid that
     * passes isRemoteTeacher gets a video track, and reset when that user goes offline or is no
     * longer online on resume.
     */
    private String mCurMainScreenUid;     // 当前正在主屏幕显示的远端uid
    private boolean mIsAudioCapture;      // 是否开启推流
    private boolean mIsAudioPlay;         // 是否开启音频播放
    /**
     * Static so the same canvas can be handed to AliRtcTwoGridListActivity (see the right_btn
     * branch) and reused when this screen returns; initLocalView detaches the previous surface
     * before replacing it.
     */
    public static AliRtcEngine.AliVideoCanvas mLocalVideoCanvas;
    /**
     * A value of 1 puts the engine in audio-only mode; any other value creates a local video
     * surface.
     */
    private int mCommunicationType;       // rtc模式，音视频通话还是语音通话

    /**
     * False means no engine was created, so a join click calls setUpSplash instead of joinChannel.
     */
    private boolean mGrantPermission; // 权限申请是否通过的标识
    /**
     * True means the local microphone is open. It is updated from the mute button label and from
     * results of other screens, and it selects between the RoofPlacementAndOpen and
     * RoofPlacementAndClose message types.
     */
    public boolean mMicrophone=true;
    /**
     * Uid of the user pinned to the main screen. It is changed by mHandler messages and by results
     * returned from the grid screen.
     */
    public String mIstop;
    /**
     * Either "discuss" or "meeting"; in "meeting" the mute-all message is sent again on every
     * resume.
     */
    public String mMeetingType="discuss";//会议和讨论模式
    // 处理开关麦克风以及切换置顶用户的消息
    public Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i( "test", "msg.obj=" + msg.obj);
            // msg.obj must be non-null, because it is read through toString(). "EnableMicrophone"
            // and "DisableMicrophone" only toggle the local mic mute; every other value is treated
            // as a uid to pin.
            if (msg.obj.toString().equals("EnableMicrophone")){
                mAliRtcEngine.muteLocalMic(false);
            }
            else if(msg.obj.equals("DisableMicrophone")){
                mAliRtcEngine.muteLocalMic(true);
            }else{
                // The text becomes the new pinned uid and is shown on the main screen. A uid equal
                // to the current pin is shown again as well, so the views are reattached.
                if(!mIstop.equals(msg.obj.toString())){
                    mIstop=msg.obj.toString();
                    showRemoteOnMainScreen(mIstop);
                }
                if (mIstop.equals(msg.obj.toString())) {//与当前置顶用户一致时也重新显示
                    mIstop=msg.obj.toString();
                    showRemoteOnMainScreen(mIstop);
                }
            }
            // After any message, the mute-all button is shown only when the local user passes
            // isRemoteTeacher; otherwise it is made INVISIBLE, so it keeps its layout space.
            if(isRemoteTeacher(mRtcAuthInfo.getData().userid)){
                findViewById(R.id.mute_all_users).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.mute_all_users).setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Passes every WebSocket message to RtcNavigatorHelper with this screen's request code and
     * current mic state. It is attached in onResume, and only when uck is non-empty.
     */
    WebSocketNotify notify=(msg) -> {
        RtcNavigatorHelper.dealWebSocketNotify(this,mRtcAuthInfo,msg,RtcConstants.FromOneActivityRequestCode,mMicrophone,"AliRtcChatActivity");
        Log.i("test","消息："+msg);
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcloud_alirtc_activity_chat);
        // Must run first: mRtcAuthInfo is read two lines later. The launcher must supply extras,
        // because mBundle is dereferenced directly.
        getIntentData();
        if(mBundle.getString("istop")!=null) {
            mIstop= mBundle.getString("istop");
        }else {
            mIstop=mRtcAuthInfo.getData().sponsorId;
        }
        // Hands the mic state, meeting type and pinned uid to BaseActivity before this class looks
        // up its own views.
        parainitView(mMicrophone,mMeetingType,mIstop);
        initView();
        if(isRemoteTeacher(mIstop)){mDisplayLabel.setText(mRtcAuthInfo.getData().joinUserName);};
        // Runs after initView because the engine setup calls initLocalView and may set
        // mDisplayLabel, which both need the views looked up.
        parainitRTCEngineAndStartPreview(mIstop);
        // Does nothing when permissions blocked engine creation.
        openJoinChannelBeforeNeedParams(); // 加入频道前需要的设置
    }

    /**
     * 获取intent的参数集合
     */
    @Override
    protected void getIntentData() {
        // getExtras returns null when the intent has no extras; the flags then keep their defaults
        // (false, false, 0) and mRtcAuthInfo stays as set by BaseActivity.
        mBundle = getIntent().getExtras();
        if (null != mBundle) {
            mIsAudioCapture = mBundle.getBoolean("audioCapture");  // 是否开启推流
            mIsAudioPlay = mBundle.getBoolean("audioPlay");        // 是否开始拉流
            mCommunicationType = mBundle.getInt("communicationType");
            // The extra must hold an RTCAuthInfo; a different Serializable makes this cast throw
            // ClassCastException.
            mRtcAuthInfo = (RTCAuthInfo) mBundle.getSerializable("rtcAuthInfo");
        }
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        TextView tvJoinChannel = (TextView) this.findViewById(R.id.tv_join_channel);
        mMainContainer = (LinearLayout) this.findViewById(R.id.chart_main_surface_container);
        this.mDisplayLabel = findViewById(R.id.tv_name);
        
        mMuteImg=(ImageView) this.findViewById(R.id.img_mute);
        // The mute icon marks a closed microphone, so it is visible only when mMicrophone is
        // false.
        if(!mMicrophone){
            mMuteImg.setVisibility(View.VISIBLE);
        }else{
            mMuteImg.setVisibility(View.INVISIBLE);
        }
        mSmallContainer = (FrameLayout) this.findViewById(R.id.chart_teacher_surface_container);
        View chartParent = this.findViewById(R.id.chart_parent);
        // for OPPO PBDM00 full screen
        if ("OPPO".equalsIgnoreCase(Build.BRAND) && "PBDM00".equalsIgnoreCase(Build.MODEL)) {
            // On that one device model, the root is pushed down by 20dp converted to pixels, for
            // example 60px at a density of 3.0.
            chartParent.setPadding(0, DensityUtils.dip2px(AliRtcChatActivity.this, 20),
                    0, 0);
        }
        // The click is routed to this activity's onClick, the same path that onResume triggers
        // programmatically.
        tvJoinChannel.setOnClickListener(this);
    }


    /**
     * 初始化引擎，并且开启预览
     */
    private void initRTCEngineAndStartPreview() {
        // checkPermission returns true when a permission is missing, so lacking either one stops
        // the setup with no engine.
        if (checkPermission(Manifest.permission.CAMERA)
                || checkPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            Toast.makeText(getApplicationContext(), "需要开启权限才可进行观看", Toast.LENGTH_SHORT).show();
            mGrantPermission = false;
            return;
        }
        mGrantPermission = true;
        // An existing engine is kept as is, and its listeners are not registered again here.
        if (mAliRtcEngine != null) {
            return;
        }
        // 设置H5兼容模式
        AliRtcEngine.setH5CompatibleMode(1);
        // 创建SDK实例
        mAliRtcEngine = AliRtcEngine.getInstance(this.getApplicationContext());
        mAliRtcEngine.setRtcEngineEventListener(mEventListener);
        mAliRtcEngine.setRtcEngineNotify(mEngineNotify);
        // 设置日志等级
        AliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelDump);
        Log.i("test","joinUserName ="+mRtcAuthInfo.getData().getJoinUserName());
        if (mAliRtcEngine != null) {
            // Unlike parainitRTCEngineAndStartPreview, this parses the configured value with no
            // fallback. The same number is then used for both recording and playout volume.
            int maxVal = Integer.parseInt(MmkvTools.getInstance().getAppServerConfigs("rtcMaxVolume"));
            mAliRtcEngine.setRecordingVolume(maxVal);
            mAliRtcEngine.setPlayoutVolume(maxVal);
            mAliRtcEngine.enableSpeakerphone(true);
        }
        // 是否只播放音频流
        if (mCommunicationType == 1) {
            // In audio-only mode no local surface is created, so mLocalVideoCanvas keeps whatever
            // value it had before.
            mAliRtcEngine.setAudioOnlyMode(true);
        } else {
            initLocalView(); // 设置本地画面
        }
    }

    /**
     * Same engine setup as initRTCEngineAndStartPreview. The difference is that uid decides what
     * the main screen shows once the local canvas exists.
     */
    private void parainitRTCEngineAndStartPreview(String uid) {
        if (checkPermission(Manifest.permission.CAMERA)
                || checkPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            Toast.makeText(getApplicationContext(), "需要开启权限才可进行观看", Toast.LENGTH_SHORT).show();
            mGrantPermission = false;
            return;
        }
        mGrantPermission = true;
        if (mAliRtcEngine != null) {
            return;
        }
        // 设置H5兼容模式
        AliRtcEngine.setH5CompatibleMode(1);
        // 创建SDK实例
        mAliRtcEngine = AliRtcEngine.getInstance(this.getApplicationContext());
        mAliRtcEngine.setRtcEngineEventListener(mEventListener);
        mAliRtcEngine.setRtcEngineNotify(mEngineNotify);
        // 设置日志等级
        AliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelDump);
        if (mAliRtcEngine != null) {
            String maxVol=MmkvTools.getInstance().getAppServerConfigs("rtcMaxVolume");
            // Falls back to 50 when the config is empty. For example, "80" gives 80 for both
            // recording and playout, and "" gives 50.
            int maxVal=50;
            if(!TextUtils.isEmpty(maxVol)) {
                maxVal = Integer.parseInt(maxVol);
            }
            mAliRtcEngine.setRecordingVolume(maxVal);
            mAliRtcEngine.setPlayoutVolume(maxVal);
            mAliRtcEngine.enableSpeakerphone(true);
        }
        // 是否只播放音频流
        if (mCommunicationType == 1) {
            mAliRtcEngine.setAudioOnlyMode(true);
        } else {
            initLocalView(); // 设置本地画面
            // A pinned uid that passes isRemoteTeacher gets the local preview. Any other uid is
            // shown through showRemoteOnMainScreen, which returns without changing views when the
            // engine has no info for that uid yet.
            if(isRemoteTeacher(uid)){
                startPreview();  // 预览，和订阅流和顺序无关
            }else{
                showRemoteOnMainScreen(uid);
            }

        }
    }

    // 加入频道前需要的进行的操作
    private void openJoinChannelBeforeNeedParams() {
        // 未授权时没有引擎，授权后页面重建再设置
        if (mAliRtcEngine == null) {
            // Without an engine there is nothing to configure; capture and playback keep their SDK
            // defaults.
            return;
        }
        // 设置推流接口
        if (mIsAudioCapture) {
            mAliRtcEngine.startAudioCapture();
        } else {
            mAliRtcEngine.stopAudioCapture();
        }
        // 播放远端音频流
        if (mIsAudioPlay) {
            mAliRtcEngine.startAudioPlayer();
        } else {
            mAliRtcEngine.stopAudioPlayer();
        }

    }

    /**
     * 检查权限是否通过
     *
     * @return true的话代表权限没有开启
     */
    private boolean checkPermission(String permission) {
        try {
            // Returns true when the permission is NOT granted, which is the reverse of what the
            // name suggests.
            return ActivityCompat.checkSelfPermission(AliRtcChatActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            // Any runtime failure while checking is treated as not granted.
            return true;
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (mAliRtcEngine == null) {
            return;
        }
        try {
            // 开始预览,预览的view的id在setLocalViewConfig中指定
            mAliRtcEngine.startPreview();
            mDisplayLabel.setText(mRtcAuthInfo.getData().joinUserName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置本地图像到view中
     */
    public void initLocalView() {
        // A new surface is created on every call. Z-order on top keeps it visible over the main
        // surface when it is later moved into the small container.
        final SophonSurfaceView localSurfaceView = new SophonSurfaceView(AliRtcChatActivity.this);
        localSurfaceView.setZOrderOnTop(true);// 设置画布置顶
        localSurfaceView.setZOrderMediaOverlay(true);// 设置画布对多媒体的覆盖

        // Detaches the previous local surface only when its parent is a FrameLayout, such as the
        // small container. mMainContainer is a LinearLayout, so it is emptied separately just
        // below.
        if (mLocalVideoCanvas != null && mLocalVideoCanvas.view != null) {
            ViewParent parent = mLocalVideoCanvas.view.getParent();
            if (parent != null && parent instanceof FrameLayout) {
                ((FrameLayout) parent).removeAllViews();
            }
        }

        mLocalVideoCanvas = new AliRtcEngine.AliVideoCanvas();
        mLocalVideoCanvas.view = localSurfaceView;
        mLocalVideoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        // 将本地画面设置到主容器中
        mMainContainer.removeAllViews();
        mMainContainer.addView(mLocalVideoCanvas.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 设置本地画布
        if (mAliRtcEngine != null) {
            // Registers the new canvas as the camera-track target; startPreview renders into it.
            mAliRtcEngine.setLocalViewConfig(mLocalVideoCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }
    }

    /**
     * 加入频道
     */
    private void joinChannel() throws JSONException {
        // Without an engine nothing is joined and nothing is reported.
        if (mAliRtcEngine == null) {
            return;
        }

        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();

        // 鉴权信息
        authInfo.setAppid(mRtcAuthInfo.data.appid);
        authInfo.setNonce(mRtcAuthInfo.data.nonce);
        authInfo.setTimestamp(mRtcAuthInfo.data.timestamp);
        authInfo.setUserId(mRtcAuthInfo.data.userid);
        authInfo.setGslb(mRtcAuthInfo.data.gslb);
        authInfo.setToken(mRtcAuthInfo.data.token);
        authInfo.setConferenceId(mRtcAuthInfo.getData().getChannelId());

        // 显示名称
        final String displayName = mRtcAuthInfo.getData().getJoinUserName();

        // 设置自动推拉流
        mAliRtcEngine.setAutoPublish(true, true);

        mAliRtcEngine.joinChannel(authInfo, displayName);
        // The report is sent right after the join request, without waiting for
        // onJoinChannelResult.
        sendOnlineBusinessBegin();
    }

    //上报在线业务开始
    private void sendOnlineBusinessBegin() throws JSONException {
        String httpBaseUrl= MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl");
        // The path is appended to the configured base URL with no separator added.
        String url = httpBaseUrl+"OnlineBusinessBegin";
        // Reads the cookies the WebView cookie store holds for this URL, so the request carries
        // the same session as the web pages.
        String oldCookies= CookieManager.getInstance().getCookie(url.toString());
        // A new client is built on every call, so no connection pool is shared between reports.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        //获取RTC目前的状态码
        String ClientRtcStatus=GetRtcCurrentStatusCode();
        JSONObject obj = new JSONObject();
        obj.put("OnlineVideoType",mRtcAuthInfo.getData().functionalModule); //视频类型
        obj.put("UserRtcId",mRtcAuthInfo.getData().userid); //RTC uid
        obj.put("VideoPlanBusinessId",mRtcAuthInfo.getData().businessId); //业务id
        // The client user id and code are sent as empty strings.
        obj.put("ClientUserBizId",""); //客户端的用户id
        obj.put("ClientUserBizCode","");  //客户端用户名称
        obj.put("ClientRtcStatus",ClientRtcStatus); //客户端的RTC目前的状态码
        obj.put("RtcChannelId",mRtcAuthInfo.getData().channelId); //RTC的分组Id
        DeviceUuidFactory factory = new DeviceUuidFactory(getApplicationContext());
        String deviceUuidStr = factory.getDeviceUuidString();
        obj.put("UUIDByKeyChain",deviceUuidStr);

        // The JSON object is serialised and sent with the UTF-8 JSON media type declared at the
        // top of the class.
        RequestBody body =RequestBody.create(JSON,obj.toString());
        Request request =null;
        // The cookie header is added only when the store returned something.
        if(oldCookies!=null && oldCookies!="") {
            request = new Request.Builder().addHeader("cookie", oldCookies).url(url).post(body).build();
        }else{
            request = new Request.Builder().url(url).post(body).build();
        }
        // Asynchronous: the callbacks run on an OkHttp background thread and only log, so a failed
        // report never reaches the UI.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("test","OnlineBusinessBegin failure  : "+e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and here it is consumed just for logging.
                Log.i("test","OnlineBusinessBegin json  : "+response.body().string());
            }

        });
    }

    /**
     * Builds a new cookie on each call with a fixed domain, path, name and value, marked httpOnly
     * and secure.
     */
    public static Cookie createNonPersistentCookie() {
        return new Cookie.Builder()
                .domain("publicobject.com")
                .path("/")
                .name("cookie-name")
                .value("cookie-value")
                .httpOnly()
                .secure()
                .build();
    }


    /**
     * 有远端用户加入频道
     *
     * @param uid         用户ID
     * @param publisherId 置顶用户ID
     * @param message     置顶消息类型
     */
    private void addRemoteUser(final String uid, final String publisherId,final String message) {
        // The uid parameter is not read. When the local user passes isRemoteTeacher, each remote
        // join sends the pin message again, using the pinned id and message type captured by the
        // notify callback.
        runOnUiThread(() -> {
                    if (mAliRtcEngine == null) {
                        return;
                    }
                    if(isRemoteTeacher(mRtcAuthInfo.getData().userid)){
                        sendStickCameraMessage(publisherId,message);
                    }
                }
        );
    }


    private void removeRemoteUser(final String uid) {
        // Posted to the UI thread because the offline notify arrives on an SDK thread.
        runOnUiThread(() -> {
            Log.e("test", "chat removeRemoteUser, uid = " + uid + " mUserList.size = " + mUserList.size());
            Log.e("test", "teacherUid = " + mRtcAuthInfo.getData().sponsorId);

            // Only uids that fail isRemoteTeacher can clear the main screen. For example, if "u2"
            // is on the main screen and goes offline, the main screen falls back to the local
            // preview.
            if (!isRemoteTeacher(uid)) {
                if (mCurMainScreenUid != null && mCurMainScreenUid.equals(uid)) {
                    // 当前在主屏幕显示的远端退出了，则主屏幕显示本地预览

                    mCurMainScreenUid = null;
                    mMainContainer.removeAllViews();
                    showLocalOnMainScreen();
                }
            }
        });
    }

    /**
     * 更新远端显示的视图，新加入或视频轨道更新时触发
     * @param uid         远端ID
     * @param audioTrack  音频轨道
     * @param videoTrack  视频轨道
     */
    private void updateRemoteDisplay(final String uid, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
        // Runs on the UI thread because it is called from engine callbacks. It returns when the
        // engine is gone or has no record of the uid.
        runOnUiThread(() -> {
            if (mAliRtcEngine == null) {
                return;
            }
            // 获取此uid远端用户信息
            AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
            if (remoteUserInfo == null) {
                Log.e("test", "updateRemoteDisplay remoteUserInfo = null, uid = " + uid);
                return;
            }
            AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
            AliRtcEngine.AliVideoCanvas screenShareCanvas = remoteUserInfo.getScreenCanvas();
            Log.i("test", "updateRemoteDisplay " + remoteUserInfo.getDisplayName() + " / " + videoTrack);

            // 没有视频轨道
            if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                Log.i("test", "updateRemoteDisplay + " + mRtcAuthInfo.getData().sponsorId);
            } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                // Each track type gets its canvas, created when the user info has none, and is
                // bound to the uid. The Both case binds camera and screen separately.
                AliRtcEngine.AliVideoCanvas videoCanvas = createCanvasIfNull(cameraCanvas);
                mAliRtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

            } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                AliRtcEngine.AliVideoCanvas videoCanvas = createCanvasIfNull(screenShareCanvas);
                mAliRtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);

            } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                AliRtcEngine.AliVideoCanvas cameracanvas = createCanvasIfNull(cameraCanvas);
                mAliRtcEngine.setRemoteViewConfig(cameracanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

                AliRtcEngine.AliVideoCanvas videoCanvas = createCanvasIfNull(screenShareCanvas);
                mAliRtcEngine.setRemoteViewConfig(videoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);

            } else {
                // An unrecognised track value returns before the main-screen and user-list
                // updates.
                return;
            }
            if(isRemoteTeacher(uid)){
                // Only the first qualifying uid claims the main screen. Later ones do not replace
                // it until mCurMainScreenUid is cleared.
                if (mCurMainScreenUid == null){
                    mCurMainScreenUid = uid;  // 默认显示此远端
                    showRemoteOnMainScreen(uid);
                }
            }
            // The contains check stops repeated track updates from adding duplicate entries to the
            // list.
            if(!mUserList.contains(uid)){
                mUserList.add(uid);
            }
        });
    }

    /**
     * 在主屏幕上显示指定远端
     *
     * @param uid
     */
    public void showRemoteOnMainScreen(String uid) {
        // Requires a non-null engine and uid. Listeners are set again on each call; since the
        // engine comes from getInstance, this routes its callbacks back to this activity.
        mAliRtcEngine.setRtcEngineEventListener(mEventListener);
        mAliRtcEngine.setRtcEngineNotify(mEngineNotify);
        // 指定的是自己时显示本地预览
        if(uid.equals(mRtcAuthInfo.getData().userid)){
            // Pinning yourself rebuilds the local canvas in the main container and starts preview,
            // leaving the small container untouched.
            initLocalView();
            startPreview();
            Log.i("test","topname:"+mRtcAuthInfo.getData().joinUserName);
            mDisplayLabel.setText(mRtcAuthInfo.getData().joinUserName);
            return;
        }
        // 获取此uid远端用户信息
        final AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
        if (remoteUserInfo == null) {
            // No user info yet means nothing changes, including the name label.
            return;
        }
        Log.i("test","topname:"+remoteUserInfo.getDisplayName());
        mDisplayLabel.setText(remoteUserInfo.getDisplayName());
        AliRtcEngine.AliVideoCanvas videocanvas = remoteUserInfo.getCameraCanvas();
        videocanvas = createCanvasIfNull(videocanvas);
        if (videocanvas != null && videocanvas.view != null) {
            Log.i("test", "add teacher camera ");
            // 大屏幕显示远端摄像头
            ViewParent parent = videocanvas.view.getParent();
            // The remote surface may still be attached to another FrameLayout, for example the
            // small container; it is detached before being moved.
            if (parent != null && parent instanceof FrameLayout) {
                ((FrameLayout) parent).removeAllViews();
            }
            // Z-order overlay is turned off on the main surface so the small local surface, which
            // keeps it on, draws above it.
            videocanvas.view.setZOrderOnTop(false);// 取消画布置顶
            videocanvas.view.setZOrderMediaOverlay(false);// 取消画布对多媒体的覆盖
            mMainContainer.removeAllViews();
            mMainContainer.addView(videocanvas.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // 小屏幕显示本地摄像头
        setPreviewOnSmallScreen();
    }

    private void setPreviewOnSmallScreen() {
        // 延迟设置小容器的推流预览，等待view移除完成
        new Handler().postDelayed(() -> {
            if (mLocalVideoCanvas != null && mLocalVideoCanvas.view != null) {
                Log.i("test", "add teacher camera ");
                // 小屏幕显示本地摄像头
                ViewParent parent = mLocalVideoCanvas.view.getParent();
                if (parent != null && parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeAllViews();
                }
                mLocalVideoCanvas.view.setZOrderOnTop(true);// 设置画布置顶
                mLocalVideoCanvas.view.setZOrderMediaOverlay(true);// 设置画布对多媒体的覆盖
                mSmallContainer.removeAllViews();
                mSmallContainer.addView(mLocalVideoCanvas.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the foreground service started after a successful join, but only if it is still
        // running.
        if (mForeServiceIntent != null && AppUtils.isServiceRunning(getApplicationContext(), ForegroundService.class.getName())) {
            stopService(mForeServiceIntent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The join click either joins the channel or, when permissions were refused, calls
        // setUpSplash.
        if (id == R.id.tv_join_channel) {
            if (mGrantPermission) {
                try {
                    joinChannel();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setUpSplash();
            }
        }
        else if(id == R.id.mute_layout){
                muteAction();
                String text=((TextView) this.findViewById(R.id.mute_textview)).getText().toString();
                // The label is read after muteAction has updated it: "关麦克风" being shown means the
                // mic is now open, so mMicrophone becomes true.
                if(text.equals("关麦克风")){
                    mMicrophone=true;
                }else {
                    mMicrophone=false;
                }
            }
        else if(id == R.id.right_btn) {
                // Both containers are emptied before the shared local canvas is handed to the grid
                // screen, so its surface has no parent there.
                mMainContainer.removeAllViews();
                mSmallContainer.removeAllViews();

                Intent intent = new Intent();
                intent.setClass(this, AliRtcTwoGridListActivity.class);
                
                Bundle bundlea=new Bundle();
                // The grid screen is launched with capture on and playback off, whatever this
                // screen's own flags were.
                bundlea.putBoolean("audioCapture", true);
                bundlea.putBoolean("audioPlay", false);
                bundlea.putInt("communicationType", mRtcAuthInfo.getData().getCommunicationType());
                bundlea.putSerializable("rtcAuthInfo", mRtcAuthInfo);
                bundlea.putSerializable("istop", mIstop);
                bundlea.putSerializable("meetingtype", mMeetingType);
                bundlea.putBoolean("microphone",mMicrophone);
                // logo is a BaseActivity field, set to "onetotwo" and passed to the grid screen.
                logo="onetotwo";
                bundlea.putString("onetotwo",logo);
                
                intent.putExtras(bundlea);
                // Hands over the static canvas directly instead of through the Bundle.
                AliRtcTwoGridListActivity.mLocalVideoCanvas = mLocalVideoCanvas;

                startActivityForResult(intent, RtcConstants.OneActivityRightButtonToTwoActivityRequestCode);
            }else if(id == R.id.mute_all_users) {
                    TextView textView = (TextView)findViewById(R.id.mute_all_users);
                    String text =textView.getText().toString();
                    // The button label holds the mode. "进入会议模式" switches to meeting and sends
                    // mute-all; "进入讨论模式" switches back, unmutes remote playback and sends the
                    // un-mute message.
                    if(textView.getText().toString().equals("进入会议模式")){
                        mMeetingType="meeting";
                        ((TextView)findViewById(R.id.mute_all_users)).setText("进入讨论模式");
                        sendMuteAllUsersMessage();
                    }else if(textView.getText().toString().equals("进入讨论模式")){
                        mMeetingType="discuss";
                        ((TextView)findViewById(R.id.mute_all_users)).setText("进入会议模式");
                        mAliRtcEngine.muteAllRemoteAudioPlaying(false);
                    sendremoveMuteAllUsersMessage();
                    }
            }
    }

    /**
     * 在主屏幕显示本地预览
     */
    private void showLocalOnMainScreen() {
        // Without a local canvas (no permission yet, or audio only) there is nothing to show. This
        // method does not empty mMainContainer, so callers clear it first or check that it is empty.
        if (mLocalVideoCanvas == null) {
            return;
        }
        ViewParent parent = mLocalVideoCanvas.view.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeAllViews();
        }
        // Adds the surface without clearing mMainContainer, as the note above requires.
        mMainContainer.addView(mLocalVideoCanvas.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mDisplayLabel.setText(mRtcAuthInfo.getData().joinUserName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Simulates a join click on every resume, so joinChannel, or setUpSplash when permissions
        // are missing, runs each time the screen returns.
        onClick((TextView) this.findViewById(R.id.tv_join_channel));
        // 仍然保持上次显示的大屏幕
        if (mCurMainScreenUid != null) {
            // 判断mCurMainScreenUid是否存在于在线远端中
            boolean exist = false;
            // mAliRtcEngine must exist here; the uid is searched for among the users the engine
            // reports online.
            String[] onlineRemoteUsers = mAliRtcEngine.getOnlineRemoteUsers();
            for (String uid : onlineRemoteUsers) {
                if (uid.equals(mCurMainScreenUid)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                showRemoteOnMainScreen(mCurMainScreenUid);
            } else {
                mCurMainScreenUid = null;
                mMainContainer.removeAllViews();
                // The departed main-screen user falls back to the local preview.
                showLocalOnMainScreen();
            }
        } else {
            // 初始显示本地预览
            if (mMainContainer.getChildCount() == 0) {
                showLocalOnMainScreen();
            }
        }
        if(!mMicrophone){
            // The mic is kept muted only when it is marked closed and the pinned uid passes
            // isRemoteTeacher.
            if(isRemoteTeacher(mIstop)){
                //麦克风为关闭状态时，保持本地静音
                mAliRtcEngine.muteLocalMic(true);
            }
        }
        if(mMeetingType.equals("meeting")){
            sendMuteAllUsersMessage();
        }
        String uck="";
        if(mRtcAuthInfo != null){
            // uck stays empty when mRtcAuthInfo is null, and then no WebSocket notify is
            // registered.
            uck= mRtcAuthInfo.uck;
        }
        if(uck!= null && !uck.isEmpty()){
            JWebSocketClient.getInstance(uck).setNotify(notify);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid screen returns state through the result code; data must be non-null, because
        // its extras are read directly.
        if(resultCode==RtcConstants.TwoActivityRightButtonToOneActivityRequestCode){
            mIstop=data.getStringExtra("istop");
            mMicrophone=data.getBooleanExtra("microphone", true);
            mMeetingType=data.getStringExtra("meetingtype");
            String messageType="RoofPlacementAndOpenMicrophone";//置顶摄像头和麦克风
            // For example, discuss with the mic open gives RoofPlacementAndOpenMicrophone;
            // meeting, or a closed mic, gives RoofPlacementAndCloseMicrophone.
            if (mMeetingType.equals("discuss") && mMicrophone) {
                messageType="RoofPlacementAndOpenMicrophone";
            }else{
                messageType="RoofPlacementAndCloseMicrophone";
            }
            showRemoteOnMainScreen(mIstop);
            sendStickCameraMessage(mIstop,messageType);
            // The local mic and the mute button are updated only when the pinned uid is your own
            // and passes isRemoteTeacher.
            if(isRemoteTeacher(mIstop) && mIstop.equals(mRtcAuthInfo.getData().userid)){
                if (mMicrophone) {
                    //开启麦克风
                    mAliRtcEngine.muteLocalMic(false);
                    ((ImageView) this.findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
                    ((TextView) this.findViewById(R.id.mute_textview)).setText("关麦克风");
                }
                else{
                    mAliRtcEngine.muteLocalMic(true);
                    ((ImageView) this.findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                    ((TextView) this.findViewById(R.id.mute_textview)).setText("开麦克风");
                }
            }else{
                mMicrophone=mMicrophone;
            }

            // Brings the mode button label in line with the meeting type that came back.
            if(mMeetingType.equals("meeting")){
                ((TextView)findViewById(R.id.mute_all_users)).setText("进入讨论模式");
            }else{
                ((TextView)findViewById(R.id.mute_all_users)).setText("进入会议模式");
            }
            // Returns so the remaining result-code branches are skipped.
            return;
        }
        if (resultCode == RtcConstants.RtcFinishedActionResultCode) {
            try {
                finishAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == RtcConstants.UserListOnItemClickListener_OpenMicrophone_ResultCode) {
            // 开启麦克风
            mCurMainScreenUid = data.getStringExtra("selectedUid");//选开摄像头播放的流
            mMicrophone=true;
            sendStickCameraMessage(mCurMainScreenUid,"OpenMicrophone");
        } else if (resultCode == RtcConstants.UserListOnItemClickListener_CloseMicrophone_ResultCode) {
            //关闭麦克风
            mCurMainScreenUid = data.getStringExtra("selectedUid");//选置顶摄像头播放的流
            mMicrophone=false;
            sendStickCameraMessage(mCurMainScreenUid,"CloseMicrophone");

        } else if (resultCode == RESULT_OK) {
            // A plain RESULT_OK redraws the main screen only if a remote user was on it.
            if (mCurMainScreenUid != null) {
                showRemoteOnMainScreen(mCurMainScreenUid);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAliRtcEngine != null) {
            // Only the engine is destroyed; the static mLocalVideoCanvas keeps pointing at the old
            // surface until the next initLocalView.
            mAliRtcEngine.destroy();
        }
    }

    /**
     * These callbacks run on SDK threads, so any UI work is posted with runOnUiThread.
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {
        /**
         * @param result
         *            结果码。 标识是否成功加入Channel。
         * result为0表示加入频道成功，此时启动前台服务
         */
        @Override
        public void onJoinChannelResult(int result) {
            runOnUiThread(() -> {
                // A result of 0 means the join succeeded. The service intent is built once,
                // carrying the same extras this activity received.
                if (result == 0) {
                    if (mForeServiceIntent == null) {
                        mForeServiceIntent = new Intent(getApplicationContext(), ForegroundService.class);
                        mForeServiceIntent.putExtras(mBundle);
                    }
                    // From Android O, services started in the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(mForeServiceIntent);
                    } else {
                        startService(mForeServiceIntent);
                    }
                }
            });
        }

        @Override
        public void onLeaveChannelResult(int result) {

        }

        @Override
        public void onPublishResult(int result, String rtcAuthInfo) {

        }

        @Override
        public void onSubscribeResult(String userId, int result, final AliRtcEngine.AliRtcVideoTrack videoTrack, final AliRtcEngine.AliRtcAudioTrack audioTrack) {
            // Remote views are updated only on a successful subscribe.
            if (result == 0) {
                updateRemoteDisplay(userId, audioTrack, videoTrack);
            }
        }

        @Override
        public void onUnsubscribeResult(int result, String userId) {
            // Reported as no tracks, so updateRemoteDisplay only logs and keeps the current
            // main-screen assignment.
            updateRemoteDisplay(userId, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onOccurError(final int error) {
            // Error handling is left to processOccurError in BaseActivity.
            processOccurError(error);
        }

        @Override
        public void onOccurWarning(int warn) {

        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {

        }
    };

    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            // Handled like an unsubscribe: no tracks are reported for the uid.
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onFirstPacketReceived(String uid, String mediaType, String streamLabel, int streamIndex) {

        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            // The pinned uid and the mic-based message type are captured at notify time, before
            // addRemoteUser posts to the UI thread.
            final String id=mIstop;
            String messageType=mMicrophone?"RoofPlacementAndOpenMicrophone":"RoofPlacementAndCloseMicrophone";
            addRemoteUser(uid, id,messageType);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            removeRemoteUser(uid);
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onBye(int code) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] statusInfos,int count){
            for (AliStatusInfo status : statusInfos){
                Log.i("test","in chat "+status.user_id+" / "+status.status.video_disabled+" / "+status.status.audio_disabled);
                // Only the current main-screen user's status updates the mute icon, and the loop
                // stops at the first match. A null mCurMainScreenUid never matches, so the icon is
                // left as is.
                if(status.user_id.equals(mCurMainScreenUid)){
                    runOnUiThread(() -> {
                        if(status.status.audio_disabled)
                            mMuteImg.setVisibility(View.VISIBLE);
                        else
                            mMuteImg.setVisibility(View.INVISIBLE);

                    });
                    break;
                }
            }

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] infos,int count){

        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] infos,int count){

        }

        @Override
        public void onSubscribeChangedNotify(String uid,AliRtcEngine.AliRtcAudioTrack audioTrack,AliRtcEngine.AliRtcVideoTrack videoTrack){

        }

        @Override
        public void onFirstPacketSent(String uid,String mediaType,String streamLabel,int streamIndex){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onFirstFramereceived(String uid,String mediaType,String streamLabel,int streamIndex){
            ThreadUtils.runOnUiThread(() -> {

            });
        }
    };

    /**
     * viewType 1001 means the camera canvas and 1002 the screen-share canvas; other values are
     * ignored.
     */
    private ChartListAdapter.OnSubConfigChangeListener mOnSubConfigChangeListener
            = new ChartListAdapter.OnSubConfigChangeListener() {
        @Override
        public void onFlipView(String uid, int viewType, boolean mirror) {
            AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
            switch (viewType) {
                case 1001:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas cameraCanvas;
                        cameraCanvas = remoteUserInfo.getCameraCanvas();
                        if (cameraCanvas != null) {
                            // The mirror flag sets the render mirror mode, and the canvas is
                            // registered again so the engine applies it.
                            cameraCanvas.mirrorMode = mirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            mAliRtcEngine.setRemoteViewConfig(cameraCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                        }
                    }
                    break;

                case 1002:
                    if (remoteUserInfo != null) {
                        AliRtcEngine.AliVideoCanvas screenShareCanvas;
                        screenShareCanvas = remoteUserInfo.getScreenCanvas();
                        if (screenShareCanvas != null) {
                            screenShareCanvas.mirrorMode = mirror ? AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled : AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                            mAliRtcEngine.setRemoteViewConfig(screenShareCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onShowVideoInfo(String uid, int viewType) {
            // Falls back to no track for unknown view types, then shows the engine's media info
            // for the uid in a toast.
            AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
            switch (viewType) {
                case 1001:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
                    break;

                case 1002:
                    videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
                    break;
                default:
            }
            if (mAliRtcEngine != null) {
                String videoInfoFilter = mAliRtcEngine.getMediaInfoWithUserId(uid, videoTrack, AliRtcConstants.VIDEO_INFO_KEYS);
                Toast.makeText(AliRtcChatActivity.this, videoInfoFilter, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
