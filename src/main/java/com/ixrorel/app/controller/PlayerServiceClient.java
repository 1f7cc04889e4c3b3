/*
 * Bridges PlayController calls to a bound IPlayerServer over Binder. Each command method wraps its
 * work in a PlayerAction and passes it to run(). run() executes the action at once when a service
 * is connected and queues it otherwise; connect() then replays the queue in arrival order. Query
 * methods are never queued and return false or 0 while disconnected. Host lets a page satisfy
 * PlayController by forwarding every call to its client.
 */
package com.ixrorel.app.controller;

import android.os.IBinder;
import android.os.RemoteException;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.listener.PlayController;
import com.ixrorel.ixrorel.IPlayerServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放服务的客户端：服务连上之前的播放操作先排队，连上后依次执行
 */
public class PlayerServiceClient implements PlayController {

    /**
     * Represents one remote call against the service. run() catches and logs RemoteException, so a
     * failing action is dropped, not retried.
     */
    public interface PlayerAction {
        void run(IPlayerServer service) throws RemoteException;
    }

    /**
     * 用本客户端执行播放命令的页面（首页、单曲播放）
     */
    public interface Host extends PlayController {

        PlayerServiceClient getPlayer();

        @Override
        default void addCreaks(boolean prepend, List<CreakBean> creakList) {
            getPlayer().addCreaks(prepend, creakList);
        }

        @Override
        default void setNBComment(CommentBean nbCommentBean) {
            getPlayer().setNBComment(nbCommentBean);
        }

        @Override
        default boolean getPlayWhenReady() {
            return getPlayer().getPlayWhenReady();
        }

        @Override
        default long getPosition() {
            return getPlayer().getPosition();
        }

        @Override
        default void play(int position) {
            getPlayer().play(position);
        }

        @Override
        default void play(boolean playWhenReady) {
            getPlayer().play(playWhenReady);
        }
    }

    private IPlayerServer service;
    /**
     * Holds commands issued while no service is set, in call order. disconnect() leaves this list
     * untouched, so commands issued after it wait for the next connect().
     */
    private final List<PlayerAction> pendingActions = new ArrayList<>();

    /**
     * 服务连上：执行排队的操作，返回服务（绑定失败时为 null）
     */
    public IPlayerServer connect(IBinder binder) {
        // A null binder gives a null service and leaves the pending actions queued.
        service = IPlayerServer.Stub.asInterface(binder);
        if (service != null) {
            // Runs a snapshot and clears the list first, so the loop never iterates the list that
            // run() appends to.
            List<PlayerAction> actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
            for (PlayerAction action : actions) {
                run(action);
            }
        }
        return service;
    }

    public void disconnect() {
        service = null;
    }

    /**
     * 已连上的服务，未连上时为 null
     */
    public IPlayerServer getService() {
        return service;
    }

    public void run(PlayerAction action) {
        if (service == null) {
            pendingActions.add(action);
            return;
        }
        try {
            action.run(service);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCreaks(boolean prepend, List<CreakBean> creakList) {
        // Copied now so that later changes to the caller's list do not alter what a queued action
        // sends.
        List<CreakBean> list = creakList != null ? new ArrayList<>(creakList) : null;
        run(s -> s.addCreaks(prepend, list));
    }

    @Override
    public void setNBComment(CommentBean nbCommentBean) {
        run(s -> s.setNBComment(nbCommentBean));
    }

    @Override
    public boolean getPlayWhenReady() {
        try {
            // Reads the live service state, and returns false when not connected.
            return service != null && service.getPlayWhenReady();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getPosition() {
        try {
            // Returns the service timestamp directly, or 0 when not connected.
            return service != null ? service.getTimestamp() : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void play(int position) {
        run(s -> s.playCreaks(position));
    }

    @Override
    public void play(boolean playWhenReady) {
        run(s -> s.play(playWhenReady));
    }
}
