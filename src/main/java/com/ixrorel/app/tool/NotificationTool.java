/*
 * Builds the media-player notification. createRemoteViews inflates the controller layout and wires
 * its previous, play/pause and next buttons to broadcasts carrying the ACTION_CONTROLLER_*
 * strings. createNotification wraps those views in a silent, high-priority notification that
 * reopens the launcher activity when tapped. On Android O and later it posts through a
 * low-importance channel that createNotificationChannel registers first.
 */
package com.ixrorel.app.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.IndexActivity;

public class NotificationTool {

    /**
     * These are the broadcast actions sent by the controller buttons, and a receiver must register
     * filters for these exact strings.
     */
    public static final String ACTION_CONTROLLER_PLAY = "com.ixrorel.app.play.play";
    public static final String ACTION_CONTROLLER_PAUSE = "com.ixrorel.app.play.pause";
    public static final String ACTION_CONTROLLER_NEXT = "com.ixrorel.app.play.next";
    public static final String ACTION_CONTROLLER_PREVIOUS = "com.ixrorel.app.play.previous";
    public static final String ACTION_CONTROLLER_USER_PAUSE = "com.ixrorel.app.play.user_pause";
    public static final String ACTION_CONTROLLER_USER_PLAY = "com.ixrorel.app.play.user_play";

    public Notification createNotification(Context context, RemoteViews remoteViews) {

        String channelId = "";
        NotificationCompat.Builder builder ;
        // Channels exist only from API 26; older versions use the builder constructor that takes
        // no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(context, "player_service", "音乐播放器");
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }
        // MAIN/LAUNCHER with NEW_TASK and RESET_TASK_IF_NEEDED makes a tap bring the existing app
        // task to the front instead of stacking a new activity.
        Intent intent = new Intent(context, IndexActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        builder.setContentIntent(pendingIntent);

        // 小图标
        builder.setSmallIcon(R.mipmap.ic_launcher_notification);

        builder.setWhen(System.currentTimeMillis());

        // 自定义样式
        builder.setCustomContentView(remoteViews);

        // Max priority keeps the player near the top on versions before O; from O onward the
        // channel importance applies instead.
        builder.setPriority(Notification.PRIORITY_MAX);

        // 设置可以显示在锁屏界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        // Vibration, sound and lights are cleared so the notification stays silent on pre-O
        // devices, where no channel sets this.
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setLights(0, 0, 0);

        return builder.build();
    }

    /**
     * Call this again with the new state when playback changes, because the play button's icon and
     * the action it broadcasts both depend on isPlaying. For example, true shows the pause icon
     * and sends ACTION_CONTROLLER_USER_PAUSE.
     */
    public RemoteViews createRemoteViews(Context context, boolean isPlaying) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_player_controller);
        remoteViews.setImageViewResource(R.id.btn_play, isPlaying
                ? R.drawable.notification_btn_pause_n
                : R.drawable.notification_btn_play_n);
        // All three PendingIntents share request code 0 but differ by Intent action, so the system
        // keeps them distinct; FLAG_UPDATE_CURRENT refreshes any existing one with the same
        // action.
        remoteViews.setOnClickPendingIntent(R.id.btn_previous, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_CONTROLLER_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btn_play, PendingIntent.getBroadcast(context, 0, new Intent(isPlaying ? ACTION_CONTROLLER_USER_PAUSE : ACTION_CONTROLLER_USER_PLAY), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.btn_next, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_CONTROLLER_NEXT), PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(Context context, String channelId, String channelName) {
        // IMPORTANCE_LOW on this channel shows the controller without sound; creating a channel
        // with an existing id does not change its importance later.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setSound(null, null);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

}
