/*
 * Started service that keeps a meeting in the foreground: each start command posts the same
 * low-importance notification whose tap reopens AliRtcChatActivity with the extras the service was
 * started with, and destroying the service removes it. It cannot be bound.
 */
package com.mideto.apptecher.Model.aliRtc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;

/**
 * 入会后保持通话的前台服务，通知点击回到会议页面
 */
public class ForegroundService extends Service {
    private static final String CHANNEL_ID = "rtc_meeting";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 and later need the channel before a builder can use it; calling this again
            // with the same id does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "会议", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent activityIntent = new Intent(this, AliRtcChatActivity.class);
        if (intent != null && intent.getExtras() != null) {
            activityIntent.putExtras(intent.getExtras());
        }
        // Request code 0 on every call means one PendingIntent, whose extras FLAG_UPDATE_CURRENT
        // replaces with those of the latest start; FLAG_IMMUTABLE is required on recent Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle("会议进行中")
                .setContentText("点击返回会议")
                .setSmallIcon(android.R.drawable.ic_menu_call)
                .setContentIntent(pendingIntent);
        startForeground(NOTIFICATION_ID, builder.build());
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
