/*
 * Foreground service that shows a low-importance notification while it is started, plus a static
 * accessor for the SDK's DownloadManager.
 */
package com.obdanex.education.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.baijiayun.download.DownloadManager;
import com.obdanex.education.R;

/**
 * Keeps the app in the foreground while the player SDK downloads videos, and hands out the
 * app's one download manager.
 */
public class CustomDownloadService extends Service {

    private static final String CHANNEL_ID = "download";

    public static DownloadManager getDownloadManager(Context context) {
        // Passing the application context ties the manager to the application rather than to a
        // calling activity.
        return DownloadManager.getInstance(context.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel, and creating the same channel again
            // on a later start is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.logo).setContentTitle("视频下载服务");
        startForeground(1, builder.build());
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
