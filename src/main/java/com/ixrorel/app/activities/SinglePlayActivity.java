/*
 * Plays a list of works full screen in SinglePlayFragment on top of the shared player service. The
 * list comes from the "creaks" extra, or, for a link that carries only a work id, from one detail
 * request that then runs the same setup. Setup binds the service, queues pushing the list and
 * starting playback, and adds the fragment; service callbacks reach the fragment only while its
 * view exists. Both finish and onDestroy pop the list back, guarded so this happens once, and
 * finish reports in the result whether any work was removed.
 */
package com.ixrorel.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.CreakDetailBean;
import com.ixrorel.app.controller.PlayerServiceClient;
import com.ixrorel.app.fragments.SinglePlayFragment;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetCreakDetailTask;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.ixrorel.IPlayerCallback;
import com.ixrorel.ixrorel.IPlayerServer;

import java.util.ArrayList;

/**
 * 全屏播放一组作品（个人中心的作品、喜欢，或消息里链接的一个作品）：进入时把列表压入播放服务的栈，退出时弹出，
 * 有作品被删除时返回 "delete"=true。
 */
public class SinglePlayActivity extends BaseActivity implements PlayerServiceClient.Host, ControllerProtocol {

    private SinglePlayFragment fragment;
    private ArrayList<CreakBean> creaks;
    private int position;

    // 服务连上之前的播放操作先排队，连上后依次执行
    private final PlayerServiceClient player = new PlayerServiceClient();
    /**
     * Set by the first popBackStack, so finish followed by onDestroy pops only once.
     */
    private boolean stackPopped;
    /**
     * Becomes true on any removal callback and is returned in the "delete" extra.
     */
    private boolean deleted;

    private final IPlayerCallback playerCallback = new IPlayerCallback.Stub() {
        @Override
        public void onPlayItemChanged(int playIndex, int repeatMode) {
            if (fragmentReady()) {
                fragment.onPlayItemChanged(playIndex);
            }
        }

        @Override
        public void onPlayProgressChanged(int playIndex, long position) {
            if (fragmentReady()) {
                fragment.onPlayProgressChanged(position);
            }
        }

        @Override
        public void onCreakRemoved(int playIndex, int removeType) {
            // Recorded even when the fragment view is gone, so the result still reports the
            // removal.
            deleted = true;
            if (fragmentReady()) {
                fragment.onRemoveCreak(playIndex);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(int playIndex, boolean playWhenReady, boolean isUser) {
            if (fragmentReady()) {
                fragment.onPlayStatusChanged(playWhenReady, isUser);
            }
        }

        @Override
        public void onPlayNBComment(int playIndex) {
            if (fragmentReady()) {
                fragment.onPlayGodComment();
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IPlayerServer server = player.connect(service);
            // 先压入列表再注册回调，回调拿到的就是本页的列表状态
            if (server == null) {
                return;
            }
            try {
                // The callback added here is removed again in onDestroy.
                server.addPlayerCallback(playerCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player.disconnect();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_single_play;
    }

    @Override
    protected void onFindView() {
    }

    @Override
    protected boolean onInitData() {
        creaks = getIntent().getParcelableArrayListExtra("creaks");
        // Without the extra, playback starts at the first work.
        position = getIntent().getIntExtra("position", 0);
        // 站内链接 ixrorel://app/creaksingle?creakId= 只带作品 id：取到作品后再播放（onRequestData）
        return creaks != null && !creaks.isEmpty() || getIntent().getData() != null;
    }

    @Override
    protected void onInitView() {
        // An id-only link has no list yet, so binding and setup wait until onRequestData calls
        // this again with the fetched work.
        if (creaks == null || creaks.isEmpty()) {
            return;
        }
        bindService(new Intent(this, PlayerService.class), connection, BIND_AUTO_CREATE);
        // 先把列表交给播放服务，之后页面的播放操作都作用在这个列表上
        ArrayList<CreakBean> list = new ArrayList<>(creaks);
        player.run(service -> service.pushBackStack(position, list));
        // Both calls are queued in order, so playback starts on the list just pushed.
        player.run(service -> service.play(true));
        // A recreated screen keeps the fragment restored in the container.
        fragment = (SinglePlayFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (fragment == null) {
            fragment = SinglePlayFragment.newInstance(creaks, position,
                    getIntent().getIntExtra("page", 0),
                    getIntent().getStringExtra("uid"),
                    getIntent().getIntExtra("type", -1));
            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
            // state was already saved, so the fragment is attached right away.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onSetListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {
        // A list from the intent needs no fetch.
        if (creaks != null) {
            return;
        }
        GetCreakDetailTask task = new GetCreakDetailTask(getIntent().getData().getQueryParameter("creakId"));
        task.setListener(new BasicInternalTask.ResponseListener<CreakDetailBean>() {
            @Override
            public void onSuccess(CreakDetailBean creak) {
                // The fetched detail becomes a one-item list, and onInitView then runs the normal
                // setup with it.
                creaks = new ArrayList<>();
                creaks.add(creak);
                onInitView();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
                // Without the work there is nothing to play, so the screen closes.
                finish();
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private boolean fragmentReady() {
        // Fragment methods are called only while its view exists.
        return fragment != null && fragment.getView() != null;
    }

    @Override
    public void finish() {
        // The result is set before the pop, which is queued in the client and runs once the
        // service is connected.
        Intent intent = new Intent();
        intent.putExtra("delete", deleted);
        setResult(RESULT_OK, intent);
        popBackStack();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers exits that do not go through finish; after finish the flag makes this a no-op.
        popBackStack();
        IPlayerServer service = player.getService();
        if (service != null) {
            try {
                service.removePlayerCallback(playerCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The service was bound only when onInitView had a list, so only then is it unbound.
        if (creaks != null && !creaks.isEmpty()) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * 还原进入前的播放列表，只做一次
     */
    private void popBackStack() {
        // Nothing is popped when no list was pushed, and never twice.
        if (stackPopped || creaks == null || creaks.isEmpty()) {
            return;
        }
        stackPopped = true;
        player.run(IPlayerServer::popBackStack);
    }

    @Override
    public boolean isLogin(boolean jump) {
        boolean isLogin = CurrentData.isLogin();
        if (!isLogin && jump) {
            // Unlike the home screen, this opens the login screen without a request code.
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.in_from_bottom, 0);
        }
        return isLogin;
    }

    @Override
    public PlayerServiceClient getPlayer() {
        return player;
    }
}
