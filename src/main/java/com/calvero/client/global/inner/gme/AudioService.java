/*
 * Runs as a started service that immediately promotes itself to the foreground with a
 * notification. startServiceWithActivity must be the entry point: it stores the host activity in a
 * static field and then starts the service. onStartCommand later reads that activity to choose the
 * notification's tap target and its launcher icon.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.calvero.client.api.utils.RUtil;

public class AudioService extends Service {
    private static Activity hostActivity;

    /**
     * hostActivity must be set before the system calls onStartCommand, because the notification's
     * target intent and icons are taken from it. It is static because the system makes its own
     * instance of the service.
     */
    public static ComponentName startServiceWithActivity(Intent intent, Activity activity) {
        hostActivity = activity;
        return activity.startService(intent);
    }

    //启动时拉起前台服务
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later a notification needs a channel, so the channel is created and
        // assigned to the builder. Re-creating an existing channel id has no effect. Older
        // releases skip this, and the two channel id strings must stay equal.
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(this, hostActivity.getClass()); //点击后跳转的界面，可以设置跳转数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nmc = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("com.tencent.gme", "com.tencent.gme.audio", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nmc.createNotificationChannel(notificationChannel);
            builder.setChannelId("com.tencent.gme");
        }
        // 设置 PendingIntent
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE));
        // Both icons resolve the drawable named ic_launcher through hostActivity, so this line
        // fails if the service starts without startServiceWithActivity. The tap intent above opens
        // the host activity's class and is marked immutable.
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), RUtil.getDrawableId(this.hostActivity, "ic_launcher")))
                .setSmallIcon(RUtil.getDrawableId(this.hostActivity, "ic_launcher")) // 设置状态栏内的小图标
                .setWhen(System.currentTimeMillis()); // 设置创建时间
        Notification notification = builder.build(); // 获取构建好的Notification
        // Assigning defaults replaces any other default flags, leaving only the default sound.
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        // Every start reuses notification id 100, so repeated starts update one notification.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        startForeground(100, notification);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is used only through startService.
        return null;
    }
}
