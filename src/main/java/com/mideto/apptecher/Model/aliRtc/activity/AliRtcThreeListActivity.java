/*
 * Ali RTC session screen that shows the participants as a web page instead of video tiles.
 * onCreate reads the intent bundle, sets up the engine only when the inherited one is null, and
 * loads a list URL built from the local user id and the ids of the online remote users. Engine
 * callbacks start a foreground service after a successful join. When isRemoteTeacher holds for the
 * local user id, they also send a pin-and-microphone message for each remote user who joins.
 * Remote departures are posted to EventBus. onResume attaches the WebSocket listener, and clicks
 * return to the grid screen, toggle the local microphone or switch between meeting and discussion
 * mode.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.mideto.apptecher.Model.aliRtc.service.ForegroundService;
import com.mideto.apptecher.Model.aliRtc.utils.JWebSocketClient;
import com.mideto.apptecher.Model.aliRtc.utils.MessageWrap;
import com.mideto.apptecher.Model.aliRtc.utils.RtcConstants;
import com.mideto.apptecher.Model.aliRtc.utils.RtcNavigatorHelper;
import com.mideto.apptecher.Model.aliRtc.utils.WebSocketNotify;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;
import com.just.agentweb.AgentWebView;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public class AliRtcThreeListActivity extends BaseActivity {
    /**
     * Set from the bundle only when "twotothree" is present, and otherwise stays null until the
     * mode button is pressed.
     */
    public String mMeetingType;
    /**
     * Replaced by any handler message that is neither microphone command, and passed back under
     * "istop" when leaving.
     */
    public String mIstop;
    /**
     * Defaults to true unless the grid screen passed its own state.
     */
    public boolean mMicrophone = true;
    AgentWebView web;
    /**
     * Static, so onClick can hand the same canvas to AliRtcChatActivity's static field before
     * finishing.
     */
    public  static AliRtcEngine.AliVideoCanvas mLocalVideoCanvas;
    /**
     * Every WebSocket message goes to RtcNavigatorHelper along with this screen's request code and
     * mMicrophone, read at the time of the call, so later toggles are reflected.
     */
    WebSocketNotify notify = (obj -> {
        RtcNavigatorHelper.dealWebSocketNotify(AliRtcThreeListActivity.this,mRtcAuthInfo,obj, RtcConstants.FromThreeActivityRequestCode,mMicrophone,"AliRtcThreeListActivity");
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcloud_activity_ali_rtc_three_list);

        // mBundle is read right after this, so getIntentData has to run first.
        getIntentData();
        // The key is present only when the grid screen opened this one. Otherwise the microphone
        // and mode keep their defaults.
        if(mBundle.getString("twotothree")!=null){
            mMicrophone = mBundle.getBoolean("microphone");
            mMeetingType = mBundle.getString("meetingtype");
        }
        mIstop = mBundle.getString("istop");

        //阿里rtcsdk初始化
        initRTCEngine();

        // Receives the flags read above, so it has to come after them. initView then needs the
        // engine from initRTCEngine for getOnlineRemoteUsers.
        super.parainitView(mMicrophone,mMeetingType,mIstop);

        initView();
    }
    /**
     * 初始化View
     * 加载带有在线用户列表参数的网页
     */
    @Override
    protected void initView() {
        super.initView();
        web = (AgentWebView) findViewById(R.id.agent_wv);
        String remoteu[] = mAliRtcEngine.getOnlineRemoteUsers();

        // Remote ids are appended with underscores. For example, base "B", local "u1" and remotes
        // {"r1","r2"} give "B?params=u1_r1_r2". An empty array leaves only the local id.
        String threeListUrl = MmkvTools.getInstance().getAppServerConfigs("threeListUrl") + "?params=" + mRtcAuthInfo.getData().userid;
        if(remoteu.length>0){
            for(int i=0; i<remoteu.length;i++){
                threeListUrl += ("_"+remoteu[i]);
            }
        }
        web.loadUrl(threeListUrl);

    }

    /**
     * 初始化阿里rtcsdk
     * 订阅事件处理
     */
    private void initRTCEngine() {
        // An engine that already exists is reused as it is, and this screen's listeners are not
        // registered on it here.
        if (mAliRtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);  // 与H5端互通
            mAliRtcEngine = AliRtcEngine.getInstance(this.getApplicationContext());
            mAliRtcEngine.setRtcEngineEventListener(mEventListener);
            mAliRtcEngine.setRtcEngineNotify(mEngineNotify);
            mAliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelDump);
        }
    }

    /**
     * 初始化rtc事件
     * 入会成功后启动前台服务，错误处理
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {



        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onPublishResult(int result, String tracks) {

        }

        @Override
        public void onUnpublishResult(int result) {

        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack aliRTCSDK_videoTracks, AliRtcEngine.AliRtcAudioTrack
                aliRTCSDK_audioTracks) {

        }

        @Override
        public void onUnsubscribeResult(int result, String uid) {

        }

        @Override
        public void onOccurError(int error) {
            // Error handling is delegated to the base screen.
            processOccurError(error);
        }

        @Override
        public void onOccurWarning(int error) {

        }

        @Override
        public void onJoinChannelResult(int result) {
            // The callback can arrive off the UI thread, and starting the service and reading
            // mForeServiceIntent happen on the UI thread.
            AliRtcThreeListActivity.this.runOnUiThread(() -> {
                // Only 0 is treated as success, and any other result is ignored here.
                if (result == 0) {
                    // The intent is built once, carrying the activity's bundle, and is reused on
                    // later joins.
                    if( mForeServiceIntent== null) {
                        mForeServiceIntent = new Intent(getApplicationContext(),ForegroundService.class);
                        mForeServiceIntent.putExtras(mBundle);
                    }
                    // From Android O on, a background start must use startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(mForeServiceIntent);
                    } else {
                        // Pre-O behavior.
                        startService(mForeServiceIntent);
                    }
                }
            });
        }
        @Override
        public void onLeaveChannelResult(int i) {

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
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality
                aliRtcNetworkQuality1) {

        }

    };

    /**
     * 初始化rtc事件
     * 远端人员连接及离开处理
     */
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            String teacherName = mIstop;
            boolean enableCamera = mMicrophone;//当前麦克风开启状态
            // The message reports the current microphone state. For example, true gives
            // "RoofPlacementAndOpenMicrophone", which is sent together with mIstop as the user to
            // pin.
            String cameraMessage = enableCamera?"RoofPlacementAndOpenMicrophone":"RoofPlacementAndCloseMicrophone";
            addRemoteUser(uid,mIstop,cameraMessage);
        }


        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            removeRemoteUser(uid);
        }


        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {

        }

        @Override
        public void onBye(int reason) {

        }


        @Override
        public void onParticipantStatusNotify(AliStatusInfo [] statusInfos, int oversize){
            // Only the first entry is logged, and an empty array is skipped.
            if(statusInfos.length>0) {
                AliStatusInfo statusInfo = statusInfos[0];
                Log.i("test", "in list " + statusInfo.user_id + " / " + statusInfo.status.audio_disabled
                        + " / " + statusInfo.status.video_disabled);
            }
        }


        @Override
        public void onFirstPacketReceived(String uid,  String videoTrack,  String errorCode,int p) {

        }

        @Override
        public void onFirstPacketSent(String uid,  String videoTrack,  String errorCode,int p) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ;

                }
            });

        }

        @Override
        public void onFirstFramereceived(String uid,  String videoTrack,  String errorCode,int p) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ;

                }
            });

        }

        @Override
        public void onSubscribeChangedNotify(String uid,AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] subInfos, int oversize) {

        }
        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] subInfos, int oversize) {

        }
        @Override
        public void onRemoteTrackAvailableNotify(String uid,AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        }

    };

    /**
     * msg.obj must not be null, because toString is called on it first. The two exact command
     * strings mute or unmute the local microphone, and any other text becomes the new mIstop.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if("EnableMicrophone".equals(msg.obj.toString())){
                mAliRtcEngine.muteLocalMic(false);
            }else if(msg.obj.equals("DisableMicrophone")){
                mAliRtcEngine.muteLocalMic(true);
            }else{
                // this screen has no main screen: the pin goes back with "istop"
                mIstop = msg.obj.toString();
            }
            // Recomputed on every message, so the mute-all button is visible only when
            // isRemoteTeacher holds for the local user id.
            if(isRemoteTeacher(mRtcAuthInfo.getData().userid)){
                 findViewById(R.id.mute_all_users).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.mute_all_users).setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 远端人员加入处理，向其发送置顶及麦克风状态消息
     * @param uid
     */
    private void addRemoteUser(String uid,String teacherName,String cameraMessage) {
        runOnUiThread(() -> {
            // The engine can be gone by the time the posted lambda runs.
            if(mAliRtcEngine == null)return;
            if(isRemoteTeacher(mRtcAuthInfo.getData().userid)) {
                sendStickCameraMessage(teacherName,cameraMessage);
            }
        });
    }

    /**
     * Unlike mHandler, this handles only the two microphone commands and ignores any other text.
     */
    public void handleMessage(Message msg) {
        if("EnableMicrophone".equals(msg.obj.toString())){
            mAliRtcEngine.muteLocalMic(false);
        }else if("DisableMicrophone".equals(msg.obj.toString())){
            mAliRtcEngine.muteLocalMic(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uck = "";
        // uck stays empty when there is no auth info, and the early return then skips all
        // WebSocket setup.
        if(mRtcAuthInfo!=null){
            uck = mRtcAuthInfo.uck;
        }

        if(uck == null || uck.isEmpty())return;

        // The WebSocket client is fetched by uck. Attaching this screen's listener on every resume
        // makes it the receiver again after returning from another screen.
        JWebSocketClient.getInstance(uck).setNotify(notify);
        // Sends the local user id with "InitRtcClient" once the listener is in place.
        sendStickCameraMessage(mRtcAuthInfo.getData().userid, "InitRtcClient");
    }
    /**
     * 远端人员离开处理
     * @param uid
     */
    private void removeRemoteUser(final String uid) {
        AliRtcThreeListActivity.this.runOnUiThread(() -> {
            // 非教师离开时通过EventBus通知
            if(isRemoteTeacher(uid)){
                return;
            }
            // Wraps the departing uid via MessageWrap so that subscribers elsewhere can drop that
            // user.
            EventBus.getDefault().post(MessageWrap.getInstance(uid));
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.left_btn) {
            // Marks the return path so that the grid screen can tell it came from here.
            logo = "threetotwo";
            Intent intent = new Intent();
            intent.setClass(AliRtcThreeListActivity.this, AliRtcTwoGridListActivity.class);
            //页面传递消息
            Bundle bundle = new Bundle();
            bundle.putBoolean("audioCapture", true);
            bundle.putBoolean("audioPlay", false);
            bundle.putInt("communicationType", mRtcAuthInfo.getData().getCommunicationType());
            bundle.putSerializable("rtcAuthInfo", mRtcAuthInfo);
            // The microphone state, pin value and mode go back so that the grid screen can restore
            // them.
            bundle.putBoolean("microphone",mMicrophone );
            bundle.putString("istop",mIstop );
            bundle.putSerializable("meetingtype",mMeetingType);
            bundle.putString("threetotwo",logo);


            intent.putExtras(bundle);
            // Hands over the static local canvas before finish so that the chat screen keeps the
            // same preview.
            AliRtcChatActivity.mLocalVideoCanvas = AliRtcThreeListActivity.this.mLocalVideoCanvas;
            //设置返回参数，结果码为2007
            setResult(RtcConstants.ThreeActivityRightButtonToTwoActivityRequestCode , intent);
            finish();

        }else if(v.getId() == R.id.mute_layout){
            // muteAction runs first, so the label read next already shows the new state. "关麦克风"
            // (turn microphone off) means the microphone is now on.
            muteAction();
            TextView mute_tex = (TextView) findViewById(R.id.mute_textview);
            mute_tex.getText();
            if(mute_tex.getText().equals("关麦克风")){
                mMicrophone = true;
            }else {
                mMicrophone = false;
            }
        }else if(v.getId() == R.id.mute_all_users){
            TextView mute_tex = (TextView) findViewById(R.id.mute_all_users);
            mute_tex.getText().toString();
            // The label names the mode that the button switches to. Entering meeting mode sends
            // the mute-all message, and entering discussion mode turns local playback of all
            // remote audio back on before sending the release message.
            if (mute_tex.getText().toString().equals("进入会议模式")) {
                mMeetingType = "meeting";
                ((TextView) findViewById(R.id.mute_all_users)).setText("进入讨论模式");
                sendMuteAllUsersMessage();
            } else if(mute_tex.getText().toString().equals("进入讨论模式")) {
                mMeetingType = "discuss";
                ((TextView) findViewById(R.id.mute_all_users)).setText("进入会议模式");
                mAliRtcEngine.muteAllRemoteAudioPlaying(false);
                sendremoveMuteAllUsersMessage();
            }
        }

    }

}
