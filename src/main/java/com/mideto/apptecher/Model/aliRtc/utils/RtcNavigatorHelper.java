/*
 * Moves an RTC session between three call screens and applies commands pushed by the server. The
 * goto methods pack the same auth info and capture settings into extras and start the target
 * screen for a result. They do nothing when the caller already is that screen. dealWebSocketNotify
 * decodes a message whose Message field holds a second JSON document and keeps only commands for
 * this channel. It then tests each command flag and forwards microphone and roof-placement
 * commands to the current screen's mHandler.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mideto.apptecher.Model.GJsonUtils;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcThreeListActivity;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcTwoGridListActivity;
import com.mideto.apptecher.Model.aliRtc.activity.BaseActivity;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.netcore.coreUtilities.RtcChangeToModels;
import com.mideto.apptecher.Model.netcore.webapis.WebSocketMessageEntity;
import com.mideto.apptecher.Model.netcore.webapis.WebSocketMessageResponseEntity;

public final class RtcNavigatorHelper {


    /**
     * The exact class check returns early when the caller already is AliRtcChatActivity, so no
     * second copy is stacked on it. audioCapture is always true and audioPlay always false.
     * communicationType is read through rtcAuthInfo.getData(), so a null data object throws here.
     */
    public static void gotoOneList(BaseActivity fromActivity, RTCAuthInfo rtcAuthInfo, int resultCode) {
        if (fromActivity.getClass() == AliRtcChatActivity.class) return;
        Intent intent = new Intent();
        intent.setClass(fromActivity, AliRtcChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("audioCapture", true);
        bundle.putBoolean("audioPlay", false);
        bundle.putInt("communicationType", rtcAuthInfo.getData().getCommunicationType());
        bundle.putSerializable("rtcAuthInfo", rtcAuthInfo);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, resultCode);
    }

    /**
     * Same extras as gotoOneList, but it targets AliRtcTwoGridListActivity and skips when the
     * caller already is that screen.
     */
    public static void gotoTwoList(BaseActivity fromActivity, RTCAuthInfo rtcAuthInfo, int resultCode) {
        if (fromActivity.getClass() == AliRtcTwoGridListActivity.class) return;
        Intent intent = new Intent();
        intent.setClass(fromActivity, AliRtcTwoGridListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("audioCapture", true);
        bundle.putBoolean("audioPlay", false);
        bundle.putInt("communicationType", rtcAuthInfo.getData().getCommunicationType());
        bundle.putSerializable("rtcAuthInfo", rtcAuthInfo);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, resultCode);

    }


    /**
     * Adds microphone, istop and meetingtype to the common extras, plus a twotothree entry whose
     * value is the same string as its key.
     */
    public static void gotoThreeList(BaseActivity fromActivity, RTCAuthInfo rtcAuthInfo, int resultCode, boolean microphone, String istop, String meetingType) {
        if (fromActivity.getClass() == AliRtcThreeListActivity.class) return;
        Intent intent = new Intent();
        intent.setClass(fromActivity, AliRtcThreeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("audioCapture", true);
        bundle.putBoolean("audioPlay", false);
        bundle.putInt("communicationType", rtcAuthInfo.getData().getCommunicationType());
        bundle.putSerializable("rtcAuthInfo", rtcAuthInfo);
        bundle.putBoolean("microphone", microphone);
        bundle.putString("istop", istop);
        bundle.putSerializable("meetingtype", meetingType);
        String OneStart = "twotothree";
        bundle.putString("twotothree", OneStart);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, resultCode);
    }

    /**
     * 处理 web推送过来的 消息
     * 处理 指令
     */
    public static void dealWebSocketNotify(BaseActivity activity, RTCAuthInfo rtcAuthInfo, String message, int rtcmodel, boolean microphone, String activityname) throws InterruptedException {
        // Returns without acting when rtcAuthInfo is null or the text is not JSON. Only the outer
        // ChangeModels flags decide which branches run, and several branches can run for one
        // message.
        if (rtcAuthInfo == null) {
            return;
        }
        if (GJsonUtils.isJsonType(message) == false) {
            return;
        }
        WebSocketMessageResponseEntity responseEntity = GJsonUtils.getGson().fromJson(message, WebSocketMessageResponseEntity.class);
        WebSocketMessageEntity entity = GJsonUtils.getGson().fromJson(responseEntity.Message, WebSocketMessageEntity.class);
        if (entity == null) {
            return;
        }
        //判断 是否 是发给自己的 消息
        if (entity.RtcChannelId.equals(rtcAuthInfo.getData().channelId)==false) {
            // A command for another channel is dropped before the delay.
            return;
        }
        // Blocks the calling thread for one second before any accepted command is applied. An
        // interrupt here propagates out as InterruptedException.
        Thread.sleep(1000);

        String commandBusinessData = entity.CommandBusinessData;

        Log.i("test", "指令名称：" + responseEntity.ChangeModels);
        // Flag test: OR-ing a flag into ChangeModels leaves the value unchanged only when all of
        // the flag's bits are already set. Example: with ChangeModels 6, flag 2 gives 6|2 = 6 and
        // matches, while flag 1 gives 7 and does not. A zero flag would match every message.
        if ((responseEntity.ChangeModels | RtcChangeToModels.EnableRoofPlacement.getState()) == responseEntity.ChangeModels) {//顶置窗口
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof AliRtcChatActivity) {
                        AliRtcThreeListActivity aliRtcThreeListActivity = new AliRtcThreeListActivity();
                        aliRtcThreeListActivity.mIstop = entity.CommandBusinessData;
                        Log.e("RtcNavigatorHelper", "RtcNavigatorHelper=" + aliRtcThreeListActivity.mIstop);
                        AliRtcChatActivity activity1 = (AliRtcChatActivity) activity;

                        // AliRtcChatActivity's handler receives CommandBusinessData as msg.obj,
                        // with what left at 0.
                        Message message = new Message();
                        Log.i("test", "mRtcAuthInfo=" + entity.CommandBusinessData);

                        message.obj = entity.CommandBusinessData;
                        activity1.mHandler.sendMessage(message);
                        Log.i("test", "mRtcAuthInfo=" + responseEntity.CommandBusinessData);
                    }
                }
            });

        }
        // Unlike the roof-placement branch, the microphone branches send from the calling thread,
        // and the Handler delivers the message on its own looper.
        if ((responseEntity.ChangeModels | RtcChangeToModels.EnableMicrophone.getState()) == responseEntity.ChangeModels) {//打开麦克风
            Log.i("test", "WSRESPONSE:" + responseEntity);
            // Applied only when CommandBusinessData equals the local userid.
            if (entity.CommandBusinessData.equals(rtcAuthInfo.data.userid)) {
                // activityname picks the cast and must match the real class of activity. Any name
                // other than the first two is cast to AliRtcThreeListActivity, and a mismatch
                // throws ClassCastException.
                if (activityname.equals("AliRtcChatActivity")) {

                    AliRtcChatActivity activity1 = (AliRtcChatActivity) activity;
                    Message message1 = new Message();

                    message1.obj = "EnableMicrophone";
                    activity1.mHandler.sendMessage(message1);
                } else if (activityname.equals("AliRtcTwoGridListActivity")) {
                    AliRtcTwoGridListActivity activity1 = (AliRtcTwoGridListActivity) activity;
                    Message message1 = new Message();
                    message1.obj = "EnableMicrophone";
                    activity1.mHandler.sendMessage(message1);

                } else {
                    AliRtcThreeListActivity activity1 = (AliRtcThreeListActivity) activity;
                    Message message1 = new Message();
                    message1.obj = "EnableMicrophone";
                    activity1.mHandler.sendMessage(message1);
                }

            }
        }
        if ((responseEntity.ChangeModels | RtcChangeToModels.DisableMicrophone.getState()) == responseEntity.ChangeModels) {//关闭麦克风

            if (entity.CommandBusinessData.equals(rtcAuthInfo.data.userid)) {
                    // Follows the enable branch's rules, sending DisableMicrophone to the handler
                    // chosen by activityname.
                    if (activityname.equals("AliRtcChatActivity")) {

                        AliRtcChatActivity activity1 = (AliRtcChatActivity) activity;
                        Message message1 = new Message();

                        message1.obj = "DisableMicrophone";
                        activity1.mHandler.sendMessage(message1);
                    } else if (activityname.equals("AliRtcTwoGridListActivity")) {
                        AliRtcTwoGridListActivity activity1 = (AliRtcTwoGridListActivity) activity;
                        Message message1 = new Message();
                        message1.obj = "DisableMicrophone";
                        activity1.mHandler.sendMessage(message1);

                    }else {

                        AliRtcThreeListActivity activity1 = (AliRtcThreeListActivity) activity;
                        Message message1 = new Message();

                        message1.obj = "DisableMicrophone";
                        activity1.mHandler.sendMessage(message1);
                    }
            }
        }

        if ((responseEntity.ChangeModels | RtcChangeToModels.GotoTwoRtc.getState()) == responseEntity.ChangeModels) {//跳转成二人对话
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AliRtcChatActivity activity1 = (AliRtcChatActivity) activity;
                }
            });
        }
        if ((responseEntity.ChangeModels | RtcChangeToModels.GotoThreeRtc.getState()) == responseEntity.ChangeModels) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }
}
