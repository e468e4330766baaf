/*
 * Shares a video or web page link to WeChat through its open SDK. ShareToWx first calls regToWx,
 * which puts a new IWXAPI in the static iwxapi field, registers the app ID and, the first time
 * only, registers an application-level receiver that registers the app again on WeChat's refresh
 * broadcast. The message type is chosen by ContentType. The message gets a title, a description
 * and a PNG thumbnail, and is sent to a chat or to the timeline according to ShareToType. The
 * static iwxapi is shared by the send call and the receiver.
 */
package com.mideto.apptecher.Model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.mideto.apptecher.Entity.AppPublicEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class ShareToWxModel {
    public static IWXAPI iwxapi;
    private static BroadcastReceiver refreshReceiver;
    public void  ShareToWx (Context context, ShareToWxModel.ShareToWxEntity shareToWxEntity, Bitmap coverBitmap, Bitmap smallcoverBitmap){
            // Stays null for a ContentType other than "视频" or "网页", in which case no title or
            // thumbnail is set.
            WXMediaMessage msg = null;
            regToWx(context);
            if (Objects.equals(shareToWxEntity.ContentType, "视频")){
                 WXVideoObject videoObject = new WXVideoObject();
                videoObject.videoUrl =shareToWxEntity.ContentUrl;
                 msg = new WXMediaMessage(videoObject);
            } else if (Objects.equals(shareToWxEntity.ContentType, "网页")){
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl =shareToWxEntity.ContentUrl;
                 msg = new WXMediaMessage(webpageObject);
            }
            if (msg != null) {
                msg.title = shareToWxEntity.Title;
                msg.description = shareToWxEntity.Description;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 10 has no effect on size.
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 10, output);
                msg.thumbData = output.toByteArray();
            }
            //缩略图过大时改用小图
            if (msg != null && msg.thumbData.length > 32*1024){
                // Above 32 * 1024 = 32768 bytes the thumbnail is rebuilt from smallcoverBitmap;
                // the smaller image's size is not checked again.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                smallcoverBitmap.compress(Bitmap.CompressFormat.PNG, 10, output);
                msg.thumbData = output.toByteArray();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Produces an id like "video12345", with the current millisecond count appended, for
            // every share type.
            req.transaction = buildTransaction("video");
            req.message = msg;
            req.userOpenId= AppPublicEntity.WX_APP_ID;
            // Any other ShareToType leaves scene at the SDK request default.
            if (Objects.equals(shareToWxEntity.ShareToType, "好友")){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else if (Objects.equals(shareToWxEntity.ShareToType, "朋友圈")){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // iwxapi was just set by regToWx, so it is not null here.
            iwxapi.sendReq(req);
    }


    /**
     * Every call creates a new IWXAPI, and the receiver reads the static field, so it always
     * registers through the most recent instance.
     */
    public void regToWx(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(context, AppPublicEntity.WX_APP_ID, true);
        // 将应用的appId注册到微信
        iwxapi.registerApp(AppPublicEntity.WX_APP_ID);
        // Registers the app ID again whenever WeChat broadcasts its refresh action (one receiver, on the application).
        if (refreshReceiver != null) {
            return;
        }
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                iwxapi.registerApp(AppPublicEntity.WX_APP_ID);
            }
        };
        // Registered on the application context so it is not tied to the lifetime of the context
        // passed in.
        context.getApplicationContext().registerReceiver(refreshReceiver, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    private static String buildTransaction(final String type) {
        // A null type gives the millisecond count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Plain holder for share parameters; ContentType and ShareToType are compared with
     * Objects.equals, so a null value matches no branch instead of throwing.
     */
    static public class ShareToWxEntity{
//        分享媒体类型（视频/网页）
        public String ContentType;
//        分享URL
        public String ContentUrl;
        public String Title;
        public String Description;
//        分享到朋友/朋友圈
        public String ShareToType;
//        封面图URL
        public String CoverImage ="" ;
    }

}
