/*
 * Shows the participants of an AliRtc call as a two-column grid and lets the user pin a
 * participant or switch microphones from an action sheet on each tile. initView rebuilds the grid
 * from the engine's current remote users, and setLocalVideo then adds the local tile. The engine
 * callbacks in mEventListener and mEngineNotify move to the UI thread and add, update or remove
 * tiles through ChartListAdapter. WebSocket text goes to RtcNavigatorHelper, and mHandler applies
 * microphone commands or a new pin. The pin (mIstop), microphone flag and meeting type travel to
 * and from the sibling list activities through bundles and activity results.
 */
package com.mideto.apptecher.Model.aliRtc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.mideto.apptecher.Model.aliRtc.bean.ChartUserBean;
import com.mideto.apptecher.Model.aliRtc.service.ForegroundService;
import com.mideto.apptecher.Model.aliRtc.utils.AppUtils;
import com.mideto.apptecher.Model.aliRtc.utils.JWebSocketClient;
import com.mideto.apptecher.Model.aliRtc.utils.LocalUserSetting;
import com.mideto.apptecher.Model.aliRtc.utils.MessageWrap;
import com.mideto.apptecher.Model.aliRtc.utils.RtcConstants;
import com.mideto.apptecher.Model.aliRtc.utils.RtcNavigatorHelper;
import com.mideto.apptecher.Model.aliRtc.utils.WebSocketNotify;
import com.mideto.apptecher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public class AliRtcTwoGridListActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it; onClick copies it into
     * AliRtcChatActivity.mLocalVideoCanvas before navigating, and setLocalVideo only adds a local
     * tile while it is non-null.
     */
    public static AliRtcEngine.AliVideoCanvas mLocalVideoCanvas;

    /**
     * Read from the launching bundle, switched between "meeting" and "discuss" by the
     * mute_all_users button, and passed on to the adapter and to the next list activity.
     */
    public String mMeetingType;

    private ChartListAdapter mUserListAdapter;

    /**
     * Rows of the single-user action sheet. A row's index is the position that ItemClickListener
     * receives, and every row holds the same uid.
     */
    private List<HashMap<String, String>> mFunctionData = new ArrayList<>();
    public String sign;

    /**
     * Microphone state carried across screens; it picks the open or close variant of the pin
     * command sent for users who come online and for results from the three-list screen.
     */
    public boolean mMicrophone = true;

    /**
     * Uid of the pinned participant; onCreate overwrites this initial value with the bundle's
     * "istop" entry, which is null when the key is absent.
     */
    public String mIstop = "is_top";

    /**
     * The sheet that is currently open, kept so that ItemClickListener can dismiss it.
     */
    private Dialog mActionDialog;

    /**
     * Set to "twotoone" and stored under that same key before returning to the chat screen, so the
     * receiver can tell which screen it came from.
     */
    public String logo = "logo";


    /**
     * Handles the four action-sheet rows in the order OpenRtcSingleUserActionListFrame adds them:
     * 0 pins and opens the mic, 1 pins and closes it, 2 only opens it, and 3 only closes it.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Dismissed first, so the sheet also closes when the early return below is taken.
            mActionDialog.dismiss();
            if (position==0) {
                    // Every row carries the uid of the tile that was tapped, so any index would
                    // give the same value.
                    String selectedUid = mFunctionData.get(position).get("uid");
                    mIstop = selectedUid;


                    // When isRemoteTeacher holds for the target, the local mic is unmuted and the
                    // mute button shows its open icon and label. Both branches set the flag to
                    // true.
                    if (isRemoteTeacher(selectedUid)) {
                        mMicrophone = true;
                        mAliRtcEngine.muteLocalMic(false);
                        ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
                        ((TextView) findViewById(R.id.mute_textview)).setText("关麦克风");
                    } else {
                        mMicrophone = true;
                    }
                    AliRtcChatActivity an = new AliRtcChatActivity();
                    // Re-attaches this activity's listener and notifier to the shared engine
                    // before the grid is rebuilt, so engine callbacks keep arriving here.
                    mAliRtcEngine.setRtcEngineEventListener(mEventListener);
                    mAliRtcEngine.setRtcEngineNotify(mEngineNotify);

                    // For a uid that passes isRemoteTeacher, the shared local canvas is created if
                    // missing. Otherwise the remote camera canvas is looked up, and if the engine
                    // has no info for the uid, nothing is sent and the grid is not rebuilt.
                    if (isRemoteTeacher(selectedUid)) {
                        an.startPreview();
                        mLocalVideoCanvas = createCanvasIfNull(mLocalVideoCanvas);
                    } else {
                        AliRtcEngine.AliVideoCanvas camera = null;
                        AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(selectedUid);
                        if (remoteUserInfo == null) {
                            return;
                        }
                        camera = remoteUserInfo.getCameraCanvas();
                        createCanvasIfNull(camera);
                    }

                    // The command goes out first. initView then creates a new adapter with the new
                    // pin, and setLocalVideo must come after it because it adds the local tile to
                    // that new adapter.
                    sendStickCameraMessage(selectedUid, "RoofPlacementAndOpenMicrophone");
                    initView();
                    setLocalVideo();
            } else if (position==1) {

                // Same flow as row 0, but the pin is sent with the close-microphone command.
                String selectedUid = mFunctionData.get(position).get("uid");
                mIstop = selectedUid;


                // Unlike row 0, the local mic is only changed when the target also equals the
                // local user's own id; any other target only clears the flag.
                if (isRemoteTeacher(selectedUid) && selectedUid.equals(mRtcAuthInfo.getData().userid)) {
                    mMicrophone = false;
                    mAliRtcEngine.muteLocalMic(true);
                    ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                    ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
                } else {
                    mMicrophone = false;
                }


                AliRtcChatActivity an = new AliRtcChatActivity();
                mAliRtcEngine.setRtcEngineEventListener(mEventListener);
                mAliRtcEngine.setRtcEngineNotify(mEngineNotify);

                if (isRemoteTeacher(selectedUid)) {
                    an.startPreview();
                    mLocalVideoCanvas = createCanvasIfNull(mLocalVideoCanvas);
                } else {
                    AliRtcEngine.AliVideoCanvas camera = null;
                    AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(selectedUid);
                    if (remoteUserInfo == null) {
                        return;
                    }
                    camera = remoteUserInfo.getCameraCanvas();
                    createCanvasIfNull(camera);
                }

                sendStickCameraMessage(selectedUid, "RoofPlacementAndCloseMicrophone");
                initView();
                setLocalVideo();

            } else if (position==2) {
                // Row 2 leaves the pin and the grid as they are and only changes the microphone.
                String selectedUid = mFunctionData.get(position).get("uid");

                Intent intent = new Intent();
                intent.putExtra("selectedUid", selectedUid);

                 // The flag changes only when the target is the pinned user; for anyone else it
                 // keeps its previous value.
                 if (selectedUid.equals(mIstop)) {
                     mMicrophone = true;
                 }
                 intent.putExtra("microphone",mMicrophone);

                 // The local mic is unmuted only when the target passes isRemoteTeacher and is
                 // also the local user's own id.
                 if (isRemoteTeacher(selectedUid)) {
                    if (selectedUid.equals(mRtcAuthInfo.getData().userid)) {
                        mAliRtcEngine.muteLocalMic(false);
                        ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
                        ((TextView) findViewById(R.id.mute_textview)).setText("关麦克风");
                    }
                 }

                sendStickCameraMessage(selectedUid, "OpenMicrophone");
            } else if (position == 3) {
                // Row 3 mirrors row 2, but it closes the microphone.
                String selectedUid = mFunctionData.get(position).get("uid");

                Intent intent = new Intent();
                intent.putExtra("selectedUid", selectedUid);

                if (selectedUid.equals(mIstop)) {
                    mMicrophone = false;
                }
                intent.putExtra("microphone",mMicrophone);

                // Unlike row 2, the local mic is muted whenever isRemoteTeacher holds for the
                // target, without comparing the target to the local user's id.
                if (isRemoteTeacher(selectedUid)) {
                    mAliRtcEngine.muteLocalMic(true);
                    ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                    ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
                }

                sendStickCameraMessage(selectedUid, "CloseMicrophone");
            }
        }
    }

    /**
     * Receives raw WebSocket text and passes it to RtcNavigatorHelper, together with the auth
     * info, this screen's request code, the current mic flag and this class's name.
     */
    WebSocketNotify notify = new WebSocketNotify() {
        @Override
        public void onReceiveMessage(String string) throws InterruptedException {
            Log.e("test", " onReceiveMessage class = " + getClass().getName());
            RtcNavigatorHelper.dealWebSocketNotify(
                    AliRtcTwoGridListActivity.this,
                    mRtcAuthInfo,
                    string,
                    RtcConstants.FromTwoActivityRequestCode,
                    mMicrophone,
                    "AliRtcTwoGridListActivity");
        }
    };

    /**
     * Any message object other than the two mic commands is treated as a uid to pin. The mute-all
     * button's visibility is reset after every message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj must be non-null because toString is called on it before any comparison; for
            // example, "EnableMicrophone" unmutes the local mic and any other unrecognised text
            // becomes the new pin.
            if ("EnableMicrophone".equals(msg.obj.toString())) {
                mAliRtcEngine.muteLocalMic(false);
            } else if (msg.obj.equals("DisableMicrophone")) {

                mAliRtcEngine.muteLocalMic(true);

            } else {
                // the grid has no main screen: the pin goes back with "istop"
                mIstop = msg.obj.toString();
            }

            // The visibility depends on isRemoteTeacher for the local user's own id; INVISIBLE
            // keeps the button's space in the layout.
            if (isRemoteTeacher(mRtcAuthInfo.getData().userid)) {
                findViewById(R.id.mute_all_users).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.mute_all_users).setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcloud_alirtc_activity_list);

        // mBundle is read right after getIntentData and is used for every extra below.
        getIntentData();
        sign = "two";
        mIstop = mBundle.getString("istop");

        // Mic state and meeting type come from the bundle only when it carries a "threetotwo" or
        // "onetotwo" string; otherwise mMicrophone stays true and mMeetingType stays null.
        if (mBundle.getString("threetotwo") != null){
            mMicrophone = mBundle.getBoolean("microphone");
            mMeetingType = mBundle.getString("meetingtype");
        }
        if (mBundle.getString("onetotwo") != null){
            mMicrophone = mBundle.getBoolean("microphone");
            mMeetingType = mBundle.getString("meetingtype");
        }

        // Order matters: initView queries the engine, so the engine must exist first, and
        // setLocalVideo needs the adapter that initView creates.
        initRTCEngine();
        super.parainitView(mMicrophone,mMeetingType,mIstop);
        initView();
        setLocalVideo();
        // Registration lets messageWrapEventBus receive removal events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds the local user's tile using the shared local canvas view. Names longer than 10
     * characters are cut, so a 12-character name keeps its first 10. The grid is refreshed even
     * when no tile was added.
     */
    private void setLocalVideo() {
        if (mLocalVideoCanvas != null) {
            /**
             * 每次输出初始化局部显示对象
             */
            ChartUserBean userData = new ChartUserBean();
            userData.mUserId = (mRtcAuthInfo.getData().userid);
            userData.mUserName = mRtcAuthInfo.getData().joinUserName;
            if (userData.mUserName.length() > 10) {
                userData.mUserName = userData.mUserName.substring(0, 10);
            }
            userData.mIsCameraFlip = (false);
            userData.mIsScreenFlip = (false);
            userData.mCameraSurface = (mLocalVideoCanvas.view);
            mUserListAdapter.addData(userData, true);
        } else {
            Log.i("test", "mLocalVideoCanvas = null");
        }
        /**
         * 用户显示的逻辑发生改变后，刷新一次显示界面
         */
        mUserListAdapter.notifyDataSetChanged();
    }
    @Override
    protected void initView() {
        // Called again after each pin change, so each step has to be safe to repeat; a new
        // two-column GridLayoutManager replaces the old one every time.
        RecyclerView chartDisplayView = (RecyclerView) findViewById(R.id.chart_content_userlist);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        /**
         * 设置底部按钮用户列表的属性
         */
        chartDisplayView.setLayoutManager(manager);
        Drawable divider = getResources().getDrawable(R.drawable.netcloud_chart_content_userlist_item_divider);
        BaseRecyclerViewAdapter.DividerGridItemDecoration decoration = new BaseRecyclerViewAdapter.DividerGridItemDecoration(divider);
        // Adding the divider only while no decoration exists stops repeated initView calls from
        // stacking dividers.
        if (chartDisplayView.getItemDecorationCount() == 0) {
            chartDisplayView.addItemDecoration(decoration);
        }
        /**
         * 添加默认的动画效果
         */
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations keeps video tiles from cross-fading when their data is
        // updated in place.
        animator.setSupportsChangeAnimations(false);
        chartDisplayView.setItemAnimator(animator);

        /**
         * 右上角的显示内容
         */
        ImageButton deviceInfoInvoker = (ImageButton) (findViewById(R.id.right_btn));
        // The top-right button is hidden every time the grid is rebuilt.
        deviceInfoInvoker.setVisibility(View.GONE);

        ArrayList<ChartUserBean> userData = new ArrayList<>();
        AliRtcEngine.AliVideoCanvas lastSurface;
        /**
         * 获取远端用户数据，注意此处所有的获取都是获取当前时间点（调用接口）的状态
         */
        String[] uids = mAliRtcEngine.getOnlineRemoteUsers();
        // Each online remote user becomes a tile; the camera surface is attached only when both
        // the canvas and its view exist, and names are cut to 10 characters the same way as for
        // the local tile.
        for (int i = 0; i < uids.length; i++) {
            AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uids[i]);
            String userId = remoteUserInfo.getUserID();
            ChartUserBean data = new ChartUserBean();
            data.mUserId = userId;
            data.mUserName = remoteUserInfo.getDisplayName();
            if (data.mUserName.length() > 10) {
                data.mUserName = data.mUserName.substring(0, 10);
            }
            data.mIsCameraFlip = false;
            data.mIsScreenFlip = false;
            lastSurface = remoteUserInfo.getCameraCanvas();
            if (lastSurface != null && lastSurface.view != null) {
                data.mCameraSurface = lastSurface.view;
            }
            /**
             * 将缓存取得的远端用户渲染对象赋值给新建的用户对象
             */
            userData.add(data);
            // The check keeps mUserList free of duplicates when initView runs several times.
            if (!mUserList.contains(userId)) {
                mUserList.add(userId);
            }
        }


        // The new adapter replaces the old one and holds only remote users until setLocalVideo
        // adds the local tile; it also receives the pin, meeting type and sponsor id.
        mUserListAdapter = new ChartListAdapter(this, userData,mIstop,mMeetingType,mRtcAuthInfo.data.sponsorId);
        chartDisplayView.setAdapter(mUserListAdapter);

        // Tapping a tile opens the action sheet for that tile's uid.
        mUserListAdapter.setListener(uid -> {
            OpenRtcSingleUserActionListFrame(uid);
        });

    }

    private void OpenRtcSingleUserActionListFrame(String uid) {
        // Clearing first means the sheet holds exactly four rows, all for this uid; without it,
        // rows from an earlier sheet would remain and shift the positions.
        mFunctionData.clear();

        Dialog dialog = new Dialog(this, R.style.netcloud_ActionSheetDialogStyle);
        mActionDialog = dialog;
        View actionsheet = LayoutInflater.from(this).inflate(R.layout.netcloud_rtc_popup_single_user_action_list, null);
        ListView rtcActionList = (ListView) actionsheet.findViewById(R.id.rtcPopupSingleUserActionList);
        HashMap<String, String> sItem = new HashMap<>();
        sItem.put("position", "0");
        sItem.put("code", "RoofPlacementAndOpenMicrophone");
        sItem.put("name", "设为置顶+打开麦克风");
        sItem.put("uid", uid);
        mFunctionData.add(sItem);

        HashMap<String, String> clItem = new HashMap<>();
        clItem.put("position", "1");
        clItem.put("code", "RoofPlacementAndCloseMicrophone");
        clItem.put("name", "设为置顶+关闭麦克风");
        clItem.put("uid", uid);
        mFunctionData.add(clItem);

        HashMap<String, String> op = new HashMap<>();
        op.put("position", "2");
        op.put("code", "OpenMicrophone");
        op.put("name", "打开麦克风");
        op.put("uid", uid);
        mFunctionData.add(op);

        HashMap<String, String> cl = new HashMap<>();
        cl.put("position", "3");
        cl.put("name", "关闭麦克风");
        cl.put("uid", uid);
        // This row has no "code" entry; the adapter only displays "name", and ItemClickListener
        // branches on the position.
        mFunctionData.add(cl);

        RtcSingleUserActionAdapter rtcActionListAdapter = new RtcSingleUserActionAdapter(this, mFunctionData, R.layout.netcloud_rtc_popup_single_user_action_item, new String[]{"name"}, new int[]{R.id.rtc_action_name});
        rtcActionList.setAdapter(rtcActionListAdapter);
        rtcActionList.setOnItemClickListener(new ItemClickListener());
        dialog.setContentView(actionsheet);
        Window dialogWindow = dialog.getWindow();
        // With bottom gravity, y is the window's offset from the bottom edge, so the sheet sits 20
        // pixels above it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listeners are set again on resume so that engine callbacks reach this activity after
        // it returns from another screen.
        mAliRtcEngine.setRtcEngineEventListener(mEventListener);
        mAliRtcEngine.setRtcEngineNotify(mEngineNotify);

        String uck = null;
        if (mRtcAuthInfo != null)
            uck = mRtcAuthInfo.uck;
        // The socket client is bound and announced with "InitRtcClient" only when the auth info
        // has a non-empty uck.
        if( uck!=null && !uck.isEmpty()) {
            JWebSocketClient.getInstance(uck).setNotify(notify);
            sendStickCameraMessage(mRtcAuthInfo.getData().userid, "InitRtcClient");
        }
        /**
         * 继续刷新显示界面
         */
        mUserListAdapter.notifyDataSetChanged();
    }

    /**
     * 工具函数，远端用户对象转换到通用用户对象，便于多处调用
     */
    private ChartUserBean convertRemoteUserToUserData(AliRtcRemoteUserInfo remoteUser) {
        // Starts from the adapter's createDataIfNull(userId) instead of a new bean and overwrites
        // only the id, name and flip flags; the name is not cut to 10 characters here.
        String userId = remoteUser.getUserID();
        ChartUserBean userData = mUserListAdapter.createDataIfNull(userId);
        userData.mUserId = userId;
        userData.mUserName = remoteUser.getDisplayName();
        userData.mIsCameraFlip = false;
        userData.mIsScreenFlip = false;

        return userData;
    }

    private void initRTCEngine() {
        // The engine is set up only once, while it is null; H5 compatible mode is set before
        // getInstance, and the listeners are attached right after.
        if (mAliRtcEngine == null) {
            AliRtcEngine.setH5CompatibleMode(1);
            mAliRtcEngine = AliRtcEngine.getInstance(getApplicationContext());

            mAliRtcEngine.setRtcEngineEventListener(mEventListener);
            mAliRtcEngine.setRtcEngineNotify(mEngineNotify);

            AliRtcEngine.setLogLevel(AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelDump);

        }
    }
    /**
     * Of these callbacks, only the join result and errors have any effect.
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result) {
            runOnUiThread(() -> {
                // A result of 0 starts ForegroundService with the launch bundle as extras; the
                // intent is built once and reused, and API 26 and later need
                // startForegroundService.
                if (result == 0) {
                    if (mForeServiceIntent == null) {
                        mForeServiceIntent = new Intent(getApplicationContext(), ForegroundService.class);
                        mForeServiceIntent.putExtras(mBundle);
                    }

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
        public void onPublishResult(int result, String s) {

        }

        @Override
        public void onUnpublishResult(int i) {

        }

        @Override
        public void onSubscribeResult(String uid, int audiotrack, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcAudioTrack audioTrack) {

        }

        @Override
        public void onUnsubscribeResult(int i, String s) {

        }

        @Override
        public void onOccurError(int error) {
            processOccurError(error);

        }

        @Override
        public void onOccurWarning(int i) {

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {

        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }

    };
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            // An unpublish is handled as an update with no audio and no video tracks, which leaves
            // the user's tile without a camera surface.
            updateRemoteDisplay(uid, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {


            // The pin and mic state are read when the notification arrives, and the mic flag picks
            // the open or close variant of the command.
            String selectedUid = mIstop;
            boolean microphone = mMicrophone;
            String actionCode = "";

            if (mMicrophone) {
                actionCode = "RoofPlacementAndOpenMicrophone";
            } else {
                actionCode = "RoofPlacementAndCloseMicrophone";
            }

            addRemoteUser(uid, selectedUid, actionCode);

        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            removeRemoteUser(uid);
        }

        @Override
        public void onFirstPacketReceived(String uid, String audioTrack, String videoTrack, int mediaType) {
        }

        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                                 AliRtcEngine.AliRtcVideoTrack videoTrack) {
            updateRemoteDisplay(uid, audioTrack, videoTrack);
        }

        @Override
        public void onBye(int reason) {

        }

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] alisubInfo, int num) {
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliubInfo, int num) {
        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] statusnInfo, int num) {
            // Each status gets its own UI-thread task; the lambda captures that iteration's uid
            // and status object.
            for (AliStatusInfo aliStatusInfo : statusnInfo) {
                String uid = aliStatusInfo.user_id;
                Log.i("test", "in list " + uid + " / " + aliStatusInfo.status.audio_disabled + " / " + aliStatusInfo.status.video_disabled + "i" + num);
                runOnUiThread(() -> {
                    mUserListAdapter.updateMuteInfo(uid, aliStatusInfo.status.audio_disabled, aliStatusInfo.status.video_disabled);
                });
            }
        }


        @Override
        public void onFirstFramereceived(String uid, String audioTrack, String videoTrack, int mediaType) {
            // Engine callbacks can arrive off the main thread, so the toast is posted to the UI
            // thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AliRtcTwoGridListActivity.this, "首帧接受成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onFirstPacketSent(String uid, String audioTrack, String videoTrack, int mediaType) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AliRtcTwoGridListActivity.this, "首包发送成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The service is stopped only if this activity created its intent and the service is still
        // running.
        if (mForeServiceIntent != null && AppUtils.isServiceRunning(getApplicationContext(), ForegroundService.class.getName())) {
            stopService(mForeServiceIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode first, then on requestCode. Example: the three-list screen
        // returns istop X with microphone true, so the code is "RoofPlacementAndOpenMicrophone".
        // If isRemoteTeacher(X) holds, the flag then becomes false and the local mic is muted, but
        // the code was chosen earlier and is sent unchanged.
        if (resultCode == RtcConstants.ThreeActivityRightButtonToTwoActivityRequestCode) {

            mIstop = data.getStringExtra("istop");
            mMicrophone = data.getBooleanExtra("microphone", true);

            String actionCode = "";
            if (mMicrophone) {
                actionCode = "RoofPlacementAndOpenMicrophone";
            } else {
                actionCode = "RoofPlacementAndCloseMicrophone";
            }
            if (isRemoteTeacher(mIstop)) {
                mMicrophone = false;
            }

            sendStickCameraMessage(mIstop, actionCode);
            if (isRemoteTeacher(mIstop)) {

                mAliRtcEngine.muteLocalMic(true);
                ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
            } else {
                if (mMicrophone) {
                    mAliRtcEngine.muteLocalMic(false);
                    ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_off);
                    ((TextView) findViewById(R.id.mute_textview)).setText("关麦克风");
                } else {
                    mAliRtcEngine.muteLocalMic(true);
                    ((ImageView) findViewById(R.id.mute_icon)).setImageResource(R.drawable.netcloud_mute_on);
                    ((TextView) findViewById(R.id.mute_textview)).setText("开麦克风");
                }
            }


        } else if( resultCode==RtcConstants.RtcFinishedActionResultCode ) {

            // A JSONException from finishAction is only printed, and the activity stays open.
            try {
                finishAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == RtcConstants.GotoTwoListBaseRequestCode + RtcConstants.FromOneActivityRequestCode ||
                requestCode == RtcConstants.GotoTwoListBaseRequestCode + RtcConstants.FromTwoActivityRequestCode ||
                requestCode == RtcConstants.GotoTwoListBaseRequestCode + RtcConstants.FromThreeActivityRequestCode){

            // Request codes here are sums of GotoTwoListBaseRequestCode and one of the
            // From*RequestCode values; any of the three ends this screen through finishAction.
            try {
                finishAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == RtcConstants.TwoActivityRightButtonToThreeActivityRequestCode){
            // On return from the three-list screen, the camera mute stored in LocalUserSetting is
            // applied again.
            if (mAliRtcEngine != null) {
                boolean muteFlag = LocalUserSetting.getInstance().getIsVideoClosed();
                mAliRtcEngine.muteLocalCamera(muteFlag, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {


            case R.id.right_btn:
                // The shared local canvas is handed to AliRtcChatActivity so that screen can
                // render the local preview.
                RtcNavigatorHelper.gotoThreeList(
                        AliRtcTwoGridListActivity.this,
                        mRtcAuthInfo,
                        RtcConstants.TwoActivityRightButtonToThreeActivityRequestCode,
                        mMicrophone,mIstop,mMeetingType);

                if (mLocalVideoCanvas!=null){
                    AliRtcChatActivity.mLocalVideoCanvas = mLocalVideoCanvas;
                }
                break;
            case R.id.left_btn:

                // The chat screen is not started from here; the bundle is returned as this
                // activity's result and the activity finishes, so the caller's onActivityResult
                // reads it.
                Intent intent = new Intent();
                intent.setClass(AliRtcTwoGridListActivity.this, AliRtcChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("audioCapture",true);
                bundle.putBoolean("audioPlay",false);
                bundle.putInt("communicationType", mRtcAuthInfo.getData().getCommunicationType());
                bundle.putSerializable("rtcAuthInfo", mRtcAuthInfo);
                bundle.putString("istop", mIstop);
                bundle.putSerializable("meetingtype", mMeetingType);
                bundle.putBoolean("microphone", mMicrophone);
                logo = "twotoone";
                bundle.putString("twotoone",logo);
                intent.putExtras(bundle);

                AliRtcChatActivity.mLocalVideoCanvas = mLocalVideoCanvas;
                    setResult(RtcConstants.TwoActivityRightButtonToOneActivityRequestCode,intent);
                    finish();

                break;
            case R.id.mute_layout:
                // muteAction switches the mute button, and the flag is then taken from the label
                // it leaves behind: the "关麦克风" label means the mic is open.
                muteAction();
                CharSequence text = ((TextView) findViewById(R.id.mute_textview)).getText();

                if (((TextView) findViewById(R.id.mute_textview)).getText().equals("关麦克风")){
                    mMicrophone = true;
                }else {
                    mMicrophone = false;
                }
                break;
            case R.id.mute_all_users:
                TextView view1 = findViewById(R.id.mute_all_users);
                // The label shows the mode you would switch to. Entering "meeting" sends the
                // mute-all message, while entering "discuss" lets remote audio play locally again
                // and sends the message that lifts the mute.
                if (view1.getText().toString().equals("进入会议模式")) {
                    mMeetingType = "meeting";
                    ((TextView) findViewById(R.id.mute_all_users)).setText("进入讨论模式");

                    sendMuteAllUsersMessage();

                } else if (view1.getText().toString().equals("进入讨论模式")) {
                    mMeetingType = "discuss";
                    ((TextView) findViewById(R.id.mute_all_users)).setText("进入会议模式");
                    mAliRtcEngine.muteAllRemoteAudioPlaying(false);
                    sendremoveMuteAllUsersMessage();
                }

            default:
                break;
        }
    }

    /**
     * Runs on the main thread, and the event's message is used as the uid of the tile to remove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageWrapEventBus(MessageWrap event){
        Log.e("test", "get message = " + event.message);
        removeRemoteUser(event.message);
    }

    /**
     * Posts the removal to the UI thread, because it can be called from engine callbacks on other
     * threads.
     */
    private void removeRemoteUser(String uid) {
        AliRtcTwoGridListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (!mUserList.isEmpty() && isRemoteTeacher(uid)) {
                }
            mUserListAdapter.removeData(uid, true);
            }
        });
    }

    /**
     * Sets up canvases for the tracks the user now publishes and refreshes their tile. Only the
     * camera case also calls setRemoteViewConfig, and a screen-only track leaves the tile without
     * a camera surface.
     */
    private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        AliRtcTwoGridListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAliRtcEngine == null) {
                    return;
                }
                /**
                 * 获取userinfo对象
                 */
                AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    Log.e("test", "updateRemoteDisplay remoteUserInfo = null, uid = " + uid);
                    return;
                }
                AliRtcEngine.AliVideoCanvas camera = remoteUserInfo.getCameraCanvas();
                AliRtcEngine.AliVideoCanvas screen = remoteUserInfo.getScreenCanvas();
                AliRtcEngine.AliVideoCanvas lastSurface = null;

                Log.i("test", "updateRemoteDisplay " + remoteUserInfo.getDisplayName() + " / " + videoTrack);
                // With no video, only a log line is written, and the tile below is still updated,
                // without a surface.
                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    Log.i("test", "updateRemoteDisplay + " + mRtcAuthInfo.getData().sponsorId);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    lastSurface = camera;
                    /**
                     * 此处调用底层接口更新底层对象的显示位置
                     */
                    lastSurface = createCanvasIfNull(lastSurface);
                    mAliRtcEngine.setRemoteViewConfig(lastSurface, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    createCanvasIfNull(screen);
                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                    lastSurface = camera;
                    lastSurface = createCanvasIfNull(lastSurface);
                    createCanvasIfNull(screen);
                } else {
                    // An unknown track value leaves the tile unchanged.
                    return;
                }
                // A new bean replaces the tile's data; the name is cut to 10 characters, for
                // example a 15-character name keeps its first 10.
                ChartUserBean userData = new ChartUserBean();
                userData.mUserId = uid;
                userData.mUserName = remoteUserInfo.getDisplayName();
                if (userData.mUserName.length() > 10) {
                    userData.mUserName = userData.mUserName.substring(0, 10);
                }
                userData.mIsCameraFlip = false;
                userData.mIsScreenFlip = false;

                if (lastSurface != null && lastSurface.view != null) {
                    userData.mCameraSurface = lastSurface.view;
                }
                /**
                 * 根据缓存的lastsurface状态，更新远端用户列表显示
                 */
                mUserListAdapter.updateData(userData, true);
            }
        });
    }

    /**
     * Adds or refreshes the tile of a user who has just come online, then, when isRemoteTeacher
     * holds for the local user, sends the pin command again; the command is sent even if the
     * engine has no info for the new uid.
     */
    private void addRemoteUser(String uid, String selectedUid, String actionCode) {
        AliRtcTwoGridListActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (mAliRtcEngine == null) {
                return;
            }
            /**
             * 获取remote user info
             */
            AliRtcRemoteUserInfo remoteUserInfo = mAliRtcEngine.getUserInfo(uid);
            if (remoteUserInfo != null) {
                mUserListAdapter.updateData(convertRemoteUserToUserData(remoteUserInfo), true);
            }

                if (isRemoteTeacher(mRtcAuthInfo.getData().userid)) {
                    sendStickCameraMessage(selectedUid, actionCode);
                }
            }
        });

    }
}
