/*
 * Plays a list of works in one ExoPlayer inside a service. It takes commands from bound clients
 * over IPlayerServer and from control broadcasts, and reports to every registered IPlayerCallback.
 * Binder calls arrive on binder threads, so runOnMain moves each state change to the main thread,
 * where the receiver and the progress poll also run. pushBackStack and popBackStack save and
 * restore a whole list together with its index and position. When an item ends, CountdownManager
 * decides whether playback stops or moves on.
 */
package com.ixrorel.app.server;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.PlayerStackBean;
import com.ixrorel.app.controller.PlayerServiceTelephonyController;
import com.ixrorel.app.manager.CountdownManager;
import com.ixrorel.app.tool.NotificationTool;
import com.ixrorel.basic.log.Log;
import com.ixrorel.ixrorel.IPlayerCallback;
import com.ixrorel.ixrorel.IPlayerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 作品播放服务：持有播放列表和 ExoPlayer，通过 IPlayerServer 接受控制，
 * 通过 IPlayerCallback 通知切换、进度、播放状态、神评论和删除。
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";
    private static final int NOTIFICATION_ID = 0x1001;
    // 进度回调间隔
    private static final long PROGRESS_INTERVAL = 200;

    private final RemoteCallbackList<IPlayerCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry holds an earlier list, its index and its position; entries are pushed by
     * pushBackStack and restored last-in first-out.
     */
    private final Stack<PlayerStackBean> backStack = new Stack<>();
    private final NotificationTool notificationTool = new NotificationTool();

    private SimpleExoPlayer player;
    private List<CreakBean> creaks = new ArrayList<>();
    private int playIndex = 0;
    /**
     * Kept here as well as in the player so that item-change callbacks can report it.
     */
    private int repeatMode = 0;
    /**
     * Starts as true, and playIndex applies it to every new item, so a paused player stays paused
     * when the item changes.
     */
    private boolean playWhenReady = true;
    /**
     * Set when startForeground runs and never cleared here; updateNotification and onDestroy both
     * rely on it.
     */
    private boolean foreground;
    private boolean backstage;

    // 当前作品的神评论，播放到它的时间点时通知一次
    private CommentBean nbComment;
    private boolean nbCommentSent;

    private PlayerServiceTelephonyController telephonyController;

    /**
     * Polls every PROGRESS_INTERVAL for the whole life of the service, even while paused, because
     * it always posts itself again; only onDestroy stops it. Example: a viewTime of 3000 fires the
     * NB notice on the first poll at or past 3000 ms, and only once per item.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                long position = player.getCurrentPosition();
                notifyProgress(position);
                if (nbComment != null && !nbCommentSent && position >= nbComment.getViewTime()) {
                    nbCommentSent = true;
                    notifyNBComment();
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * 耳机、通知栏和电话状态发来的控制广播
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Plain PLAY and PAUSE change playback with fromUser false. The USER variants also
                // record the choice in the telephony controller and report fromUser true.
                case NotificationTool.ACTION_CONTROLLER_PLAY:
                    setPlayWhenReady(true, false);
                    break;
                case NotificationTool.ACTION_CONTROLLER_PAUSE:
                    setPlayWhenReady(false, false);
                    break;
                case NotificationTool.ACTION_CONTROLLER_USER_PLAY:
                    telephonyController.setUserActionPlay(true);
                    setPlayWhenReady(true, true);
                    break;
                case NotificationTool.ACTION_CONTROLLER_USER_PAUSE:
                    telephonyController.setUserActionPlay(false);
                    setPlayWhenReady(false, true);
                    break;
                case NotificationTool.ACTION_CONTROLLER_NEXT:
                    // Next and previous stop at the ends of the list instead of wrapping round.
                    if (playIndex + 1 < creaks.size()) {
                        playIndex(playIndex + 1);
                    }
                    break;
                case NotificationTool.ACTION_CONTROLLER_PREVIOUS:
                    if (playIndex > 0) {
                        playIndex(playIndex - 1);
                    }
                    break;
            }
        }
    };

    private final IPlayerServer.Stub binder = new IPlayerServer.Stub() {

        @Override
        public void addPlayerCallback(IPlayerCallback callback) {
            if (callback == null) {
                return;
            }
            // The callback is registered at once, but its starting state is sent on the main
            // thread, so it includes any commands queued before it.
            callbacks.register(callback);
            // 新的回调先拿到当前的作品和播放状态
            runOnMain(() -> {
                try {
                    callback.onPlayItemChanged(playIndex, repeatMode);
                    callback.onPlayWhenReadyChanged(playIndex, playWhenReady, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void removePlayerCallback(IPlayerCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void pushBackStack(int index, List<CreakBean> list) {
            runOnMain(() -> {
                // The position is cast to int and the current list object itself is saved. The
                // incoming list is copied, so later changes by the caller do not reach the player.
                backStack.push(new PlayerStackBean((int) getPosition(), creaks, playIndex));
                creaks = list != null ? new ArrayList<>(list) : new ArrayList<>();
                playIndex(index);
            });
        }

        @Override
        public void popBackStack() {
            runOnMain(() -> {
                if (backStack.isEmpty()) {
                    return;
                }
                PlayerStackBean stackBean = backStack.pop();
                creaks = stackBean.getCreakBeans();
                playIndex(stackBean.getPlayPosition());
                // The seek must come after playIndex, because playIndex sets a new source; a mark
                // of 0 is not sought.
                if (player != null && stackBean.getMark() > 0) {
                    player.seekTo(stackBean.getMark());
                }
            });
        }

        @Override
        public void addCreaks(boolean isReset, List<CreakBean> list) {
            runOnMain(() -> {
                // A reset clears the list and the index, but stops the player only when nothing
                // replaces the list. With a new list, the current audio keeps playing until
                // playCreaks picks an item.
                if (isReset) {
                    creaks = new ArrayList<>();
                    playIndex = 0;
                    if (list == null || list.isEmpty()) {
                        stopPlayer();
                    }
                }
                if (list != null) {
                    creaks.addAll(list);
                }
            });
        }

        @Override
        public void removeCreak(int index) {
            runOnMain(() -> PlayerService.this.removeCreak(index));
        }

        @Override
        public void setNBComment(CommentBean commentBean) {
            runOnMain(() -> {
                // playIndex clears this comment, so it must be set after the matching item has
                // been chosen.
                nbComment = commentBean;
                nbCommentSent = false;
            });
        }

        @Override
        public void setRepeatMode(int mode) {
            runOnMain(() -> {
                repeatMode = mode;
                if (player != null) {
                    player.setRepeatMode(mode);
                }
            });
        }

        @Override
        public void goBackstage(boolean streams) {
            runOnMain(() -> {
                // Passing false only clears the flag; once promoted, the service stays in the
                // foreground.
                backstage = streams;
                // 退到后台时以前台通知保活播放
                if (backstage) {
                    startForeground();
                }
            });
        }

        @Override
        public void playCreaks(int index) {
            runOnMain(() -> playIndex(index));
        }

        @Override
        public void play(boolean playWhenReady) {
            runOnMain(() -> {
                // Play and pause from a client count as user actions for the telephony controller.
                telephonyController.setUserActionPlay(playWhenReady);
                setPlayWhenReady(playWhenReady, true);
            });
        }

        @Override
        public long getTimestamp() {
            return getPosition();
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this).build();
        player.setRepeatMode(repeatMode);
        // Only STATE_ENDED is handled here. With a looping repeat mode, ExoPlayer restarts the
        // item instead, so onItemEnded is not reached; errors are only logged.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    onItemEnded();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "play error %s", error.getMessage());
            }
        });
        telephonyController = new PlayerServiceTelephonyController(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationTool.ACTION_CONTROLLER_PLAY);
        filter.addAction(NotificationTool.ACTION_CONTROLLER_PAUSE);
        filter.addAction(NotificationTool.ACTION_CONTROLLER_NEXT);
        filter.addAction(NotificationTool.ACTION_CONTROLLER_PREVIOUS);
        filter.addAction(NotificationTool.ACTION_CONTROLLER_USER_PLAY);
        filter.addAction(NotificationTool.ACTION_CONTROLLER_USER_PAUSE);
        // From API 33, registerReceiver needs an export flag, and this receiver is registered as
        // exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
        // Starts the self-reposting progress poll, which runs for the life of the service.
        handler.post(progressTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService 启动后必须进入前台
        startForeground();
        // Not sticky, so if the system kills the service it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clearing handler messages first stops the progress poll and any queued commands before
        // the player is released.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(controlReceiver);
        telephonyController.release();
        // kill unregisters every client callback, so no broadcast reaches them after this.
        callbacks.kill();
        if (player != null) {
            player.release();
            player = null;
        }
        if (foreground) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the action runs at once. From a binder thread it is posted, so the
        // binder call returns before the change happens, and posted changes run in the order they
        // were called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * 播放列表中指定位置的作品
     */
    private void playIndex(int index) {
        // Out-of-range indexes and a released player return with no change and no callback.
        if (index < 0 || index >= creaks.size() || player == null) {
            return;
        }
        playIndex = index;
        nbComment = null;
        nbCommentSent = false;
        CreakBean creakBean = creaks.get(index);
        if (!TextUtils.isEmpty(creakBean.getAudioUrl())) {
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ixrorel_creak");
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(creakBean.getAudioUrl())));
            player.setMediaSource(mediaSource);
            player.prepare();
        } else {
            // An item without audio resets the player, but the item change is still reported
            // below.
            player.stop(true);
        }
        player.setPlayWhenReady(playWhenReady);
        notifyItemChanged();
        updateNotification();
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop(true);
        }
    }

    /**
     * 一个作品播完：循环模式由 ExoPlayer 处理，否则接着播下一个
     */
    private void onItemEnded() {
        // 定时关闭到点后在等这个作品播完时，就此暂停
        if (!CountdownManager.getInstance().onCreakEnded() && playIndex + 1 < creaks.size()) {
            playIndex(playIndex + 1);
        } else if (player != null) {
            // Reached at the end of the list, or when the timer has claimed this end. onCreakEnded
            // runs first on every end, so its flag is cleared either way. Example: with 3 items at
            // index 2, 3 < 3 is false, so playback rewinds to 0 and pauses.
            player.seekTo(0);
            setPlayWhenReady(false, false);
        }
    }

    private void removeCreak(int index) {
        if (index < 0 || index >= creaks.size()) {
            return;
        }
        creaks.remove(index);
        // Clients are told the removed index before playIndex is adjusted; the second argument is
        // always 0.
        notifyCreakRemoved(index);
        if (creaks.isEmpty()) {
            playIndex = 0;
            stopPlayer();
        } else if (index == playIndex) {
            // Removing the playing item plays whatever now fills its slot, or else the new last
            // item. Example: with 3 items, playing index 2 and removing index 2, the size becomes
            // 2 and min(2, 1) plays index 1.
            playIndex(Math.min(index, creaks.size() - 1));
        } else if (index < playIndex) {
            // Removing an earlier item moves the playing one down: playing 2 and removing 0 leaves
            // it at 1. Removing a later item needs no change.
            playIndex--;
        }
    }

    /**
     * Stores the flag before applying it, so playIndex and new callbacks see the latest choice; it
     * then reports the change with fromUser and refreshes the notification.
     */
    private void setPlayWhenReady(boolean playWhenReady, boolean fromUser) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
        broadcast(callback -> callback.onPlayWhenReadyChanged(playIndex, playWhenReady, fromUser));
        updateNotification();
    }

    private void notifyItemChanged() {
        broadcast(callback -> callback.onPlayItemChanged(playIndex, repeatMode));
    }

    private void notifyProgress(long position) {
        broadcast(callback -> callback.onPlayProgressChanged(playIndex, position));
    }

    private void notifyNBComment() {
        broadcast(callback -> callback.onPlayNBComment(playIndex));
    }

    private void notifyCreakRemoved(int index) {
        broadcast(callback -> callback.onCreakRemoved(index, 0));
    }

    /**
     * 先取出回调再逐个调用：回调里可能同步地再调用本服务，而 RemoteCallbackList 的广播不能嵌套。
     */
    private void broadcast(CallbackAction action) {
        List<IPlayerCallback> list = new ArrayList<>();
        final int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            list.add(callbacks.getBroadcastItem(i));
        }
        callbacks.finishBroadcast();
        for (IPlayerCallback callback : list) {
            try {
                // Each call has its own try, so a RemoteException from one dead client does not
                // skip the others.
                action.call(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private interface CallbackAction {
        void call(IPlayerCallback callback) throws RemoteException;
    }

    /**
     * Rebuilds the notification from the current play state each time; calling startForeground
     * again with the same id replaces the one shown.
     */
    private void startForeground() {
        Notification notification = notificationTool.createNotification(this,
                notificationTool.createRemoteViews(this, playWhenReady));
        startForeground(NOTIFICATION_ID, notification);
        foreground = true;
    }

    private void updateNotification() {
        // This only refreshes a notification that is already in the foreground; it never promotes
        // the service by itself.
        if (foreground) {
            startForeground();
        }
    }
}
