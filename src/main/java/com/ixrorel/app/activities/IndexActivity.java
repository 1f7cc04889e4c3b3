/*
 * Runs the home screen: a looping ViewPager of category pages, a horizontal category list in a
 * pull-down panel, and buttons for the personal center and recording. The category list arrives
 * once from DataCenter and feeds both adapters. Page changes go through selectPage, which tells
 * the old page and the new page whether they are selected. The activity binds the player service
 * and relays every player callback to the selected page, and it keeps the callback registered only
 * while it is both started and connected. It also binds the publish service to drive the progress
 * bar, starts the version check service and listens on EventBus for voice-comment playback.
 */
package com.ixrorel.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.adapter.IndexSortAdapter;
import com.ixrorel.app.adapter.IndexViewPageAdapter;
import com.ixrorel.app.controller.PlayerServiceClient;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.app.controller.IndexPublishServiceConnection;
import com.ixrorel.app.controller.NoviceGuideController;
import com.ixrorel.app.dao.DataCenter;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.listener.IndexPageActionListener;
import com.ixrorel.app.listener.PlayCallback;
import com.ixrorel.app.server.CheckVersionService;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.app.server.PublishService;
import com.ixrorel.app.view.RoundProgressbar;
import com.ixrorel.app.view.index.IndexViewPager;
import com.ixrorel.app.view.play.IndexRootLayout;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.ixrorel.IPlayerCallback;
import com.ixrorel.ixrorel.IPlayerServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页（启动页）：分类页面的 ViewPager、下拉的分类抽屉，绑定播放服务并把播放回调转给当前页面；
 * 也是进入个人中心和录制的入口。
 */
public class IndexActivity extends BaseActivity implements IndexPageActionListener, PlayerServiceClient.Host, ControllerProtocol {

    /**
     * Request code passed when isLogin opens the login screen.
     */
    private static final int CODE_REQUEST_LOGIN = 1;

    private IndexRootLayout rootLayout;
    private IndexViewPager viewPager;
    private RecyclerView sortRecyclerView;
    private RoundProgressbar publishProgressbar;
    private TextView noviceTipTv;

    private IndexViewPageAdapter pageAdapter;
    private IndexSortAdapter sortAdapter;

    // 服务连上之前的播放操作先排队，连上后依次执行
    private final PlayerServiceClient player = new PlayerServiceClient();
    /**
     * True only while playerCallback is added to the service; it stops the callback from being
     * added twice and from being removed when it was never added.
     */
    private boolean callbackRegistered;
    /**
     * True between onStart and onStop, so a service that connects while the activity is stopped
     * gets the callback only at the next onStart.
     */
    private boolean started;
    // 其它页面播放语音评论前是否在播放
    private boolean playBeforeVoice;

    /**
     * Real (non-loop) index of the selected page, -1 until the first selection, so the first
     * selectPage has no previous page to deselect.
     */
    private int currentRealPosition = -1;

    private IndexPublishServiceConnection publishServiceConnection;
    private NoviceGuideController noviceGuideController;

    /**
     * Each service event goes to whichever page getCurrentCallback returns at that moment and is
     * dropped when none is ready; the repeat mode and remove type arguments are not passed on.
     */
    private final IPlayerCallback playerCallback = new IPlayerCallback.Stub() {
        @Override
        public void onPlayItemChanged(int playIndex, int repeatMode) {
            PlayCallback callback = getCurrentCallback();
            if (callback != null) {
                callback.onPlayItemChanged(playIndex);
            }
        }

        @Override
        public void onPlayProgressChanged(int playIndex, long position) {
            PlayCallback callback = getCurrentCallback();
            if (callback != null) {
                callback.onPlayProgressChanged(position);
            }
        }

        @Override
        public void onCreakRemoved(int playIndex, int removeType) {
            PlayCallback callback = getCurrentCallback();
            if (callback != null) {
                callback.onRemoveCreak(playIndex);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(int playIndex, boolean playWhenReady, boolean isUser) {
            PlayCallback callback = getCurrentCallback();
            if (callback != null) {
                callback.onPlayStatusChanged(playWhenReady, isUser);
            }
        }

        @Override
        public void onPlayNBComment(int playIndex) {
            PlayCallback callback = getCurrentCallback();
            if (callback != null) {
                callback.onPlayGodComment();
            }
        }
    };

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // When connect yields no service, nothing is registered.
            if (player.connect(service) == null) {
                return;
            }
            // onStart and this connection can arrive in either order; registerPlayerCallback does
            // nothing until there is a service and the activity is started, so whichever event
            // comes last registers the callback.
            if (started) {
                registerPlayerCallback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player.disconnect();
            // Cleared so that a later reconnection can register the callback again instead of
            // being stopped by the guard.
            callbackRegistered = false;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_index;
    }

    @Override
    protected void onFindView() {
        rootLayout = findViewById(R.id.index_root_layout);
        viewPager = findViewById(R.id.index_view_pager);
        sortRecyclerView = findViewById(R.id.index_sort_list);
        publishProgressbar = findViewById(R.id.publish_progress);
        noviceTipTv = findViewById(R.id.tv_novice_tip);
    }

    @Override
    protected boolean onInitData() {
        Intent intent = new Intent(this, PlayerService.class);
        // Bound here and unbound in onDestroy, so the connection lasts the activity's whole life,
        // not just the time it is started.
        bindService(intent, playerConnection, BIND_AUTO_CREATE);

        // The publish connection gets the progress bar; onDestroy releases it before unbinding.
        publishServiceConnection = new IndexPublishServiceConnection(this, publishProgressbar);
        bindService(new Intent(this, PublishService.class), publishServiceConnection, BIND_AUTO_CREATE);

        startService(new Intent(this, CheckVersionService.class));
        // Paired with the unregister in onDestroy, so onPlayStateEvent receives events for the
        // activity's whole life.
        EventBus.getDefault().register(this);
        return true;
    }

    @Override
    protected void onInitView() {
        rootLayout.setPanelView(findViewById(R.id.index_panel_layout));
        // Any callback from the root layout just closes the panel.
        rootLayout.setCallback(() -> rootLayout.close());

        pageAdapter = new IndexViewPageAdapter(viewPager, getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        sortAdapter = new IndexSortAdapter(this);
        sortRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);

        noviceGuideController = new NoviceGuideController();
        getLifecycle().addObserver(noviceGuideController);
    }

    @Override
    protected void onSetListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter maps a looping page index to a real category index; selectPage
                // ignores a repeat, so landing on the same real page again notifies nothing.
                selectPage(pageAdapter.getRealPosition(position));
            }
        });
        sortAdapter.setOnItemClickListener(sortRecyclerView, (view, position) -> {
            // No jump happens while categories are not loaded, but the panel closes either way.
            // Example with three real categories: item 0 goes to page 3 and item 2 goes to page 2.
            int count = realCount();
            if (count > 0) {
                // 真实页面 0 在循环页中是第 n 页，其余页面位置相同
                viewPager.setCurrentItem(position == 0 ? count : position, false);
            }
            rootLayout.close();
        });
        findViewById(R.id.btn_sort).setOnClickListener(this);
        findViewById(R.id.btn_mine).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        noviceTipTv.setOnClickListener(this);

        noviceGuideController.setListener(new NoviceGuideController.OnNoviceListener() {
            @Override
            public void onFirstStep(boolean behavior) {
                showNoviceTip(behavior, "上滑切换下一个作品");
            }

            @Override
            public void onSecondStep(boolean behavior) {
                showNoviceTip(behavior, "双击屏幕为作品点赞");
            }

            @Override
            public void onThirdStep(boolean behavior) {
                showNoviceTip(behavior, "点击分类按钮查看更多分类");
            }

            @Override
            public void onFourthStep(boolean behavior) {
                showNoviceTip(behavior, "点击录制，读一段你喜欢的文字");
            }
        });
    }

    @Override
    protected void onRequestData() {
        DataCenter.getInstance().requestCreakSort(new BasicInternalTask.ResponseListener<List<CreakSortBean>>() {
            @Override
            public void onComplete(boolean refresh) {
            }

            @Override
            public void onSuccess(List<CreakSortBean> creakSortBeans) {
                setCreakSorts(creakSortBeans);
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }
        });
        noviceGuideController.startTime();
    }

    /**
     * 分类只设置一次（有缓存时先用缓存）
     */
    private void setCreakSorts(List<CreakSortBean> creakSortBeans) {
        // Once pages exist, every later list is ignored, so only the first non-empty delivery is
        // shown; a null or empty list never clears pages.
        if (creakSortBeans == null || creakSortBeans.isEmpty() || realCount() > 0) {
            return;
        }
        // Both adapters get the same list, so positions in the panel match real page positions.
        pageAdapter.addCreakSortBeans(creakSortBeans);
        pageAdapter.notifyDataSetChanged();
        sortAdapter.addAll(creakSortBeans);
        sortAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    /**
     * 真实页面数（循环页两端各多一页）
     */
    private int realCount() {
        int count = pageAdapter.getCount();
        // The loop adds two pages, so an adapter count of 5 means 3 categories; an empty adapter
        // gives 0 rather than -2.
        return count > 0 ? count - 2 : 0;
    }

    private void selectPage(int realPosition) {
        if (realPosition == currentRealPosition || realCount() == 0) {
            return;
        }
        // The range check skips the initial -1 before the old page is notified.
        if (currentRealPosition >= 0 && currentRealPosition < realCount()) {
            pageAdapter.getPlayCallback(currentRealPosition).onPageSelected(false);
        }
        currentRealPosition = realPosition;
        sortAdapter.setSelectPosition(realPosition);
        // The new page is told it is selected only after the old one has been deselected and the
        // panel highlight has moved.
        pageAdapter.getPlayCallback(realPosition).onPageSelected(true);
    }

    /**
     * 当前页面（已创建视图时）接收播放回调
     */
    private PlayCallback getCurrentCallback() {
        // Null when no page is selected or the index is past the loaded pages.
        if (currentRealPosition < 0 || currentRealPosition >= realCount()) {
            return null;
        }
        PlayCallback callback = pageAdapter.getPlayCallback(currentRealPosition);
        // A fragment page whose view is destroyed gets no callbacks, so it never updates views it
        // no longer has.
        if (callback instanceof Fragment && ((Fragment) callback).getView() == null) {
            return null;
        }
        return callback;
    }

    private void showNoviceTip(boolean show, String text) {
        if (show) {
            noviceTipTv.setText(text);
            noviceTipTv.setVisibility(View.VISIBLE);
        } else {
            noviceTipTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sort:
                // The sort button toggles the panel.
                if (rootLayout.isOpen()) {
                    rootLayout.close();
                } else {
                    rootLayout.open();
                }
                break;
            case R.id.btn_mine:
                // Personal center and recording open only for a logged-in user; otherwise isLogin
                // opens the login screen and nothing else starts.
                if (isLogin(true)) {
                    startActivity(new Intent(context, PersonalCenterActivity.class));
                }
                break;
            case R.id.btn_record:
                if (isLogin(true)) {
                    startActivity(new Intent(context, EssayMarketActivity.class));
                }
                break;
            case R.id.tv_novice_tip:
                noviceTipTv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        registerPlayerCallback();
        // Queued in the client until the service connects, so leaving background mode is still
        // requested when onStart runs before binding completes.
        player.run(service -> service.goBackstage(false));
    }

    @Override
    protected void onStop() {
        started = false;
        // 其它页面（单曲播放、评论）在前台时不接收回调，避免本页跟着它们的列表滚动
        IPlayerServer service = player.getService();
        // The callback is removed and the service is sent to background mode only when a callback
        // was registered; a RemoteException still clears the flag.
        if (service != null && callbackRegistered) {
            try {
                service.removePlayerCallback(playerCallback);
                service.goBackstage(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            callbackRegistered = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and both bindings made in onInitData.
        EventBus.getDefault().unregister(this);
        if (publishServiceConnection != null) {
            publishServiceConnection.release();
            unbindService(publishServiceConnection);
        }
        unbindService(playerConnection);
        super.onDestroy();
    }

    private void registerPlayerCallback() {
        IPlayerServer service = player.getService();
        // Returns without change when there is no service yet or the callback is already
        // registered, so both onStart and onServiceConnected can call it.
        if (service == null || callbackRegistered) {
            return;
        }
        try {
            service.addPlayerCallback(playerCallback);
            // The flag is set only after a successful add, so after a RemoteException it stays
            // false and the next call tries again.
            callbackRegistered = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音评论播放时暂停作品，结束后恢复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateEvent(PlayStateEventBean event) {
        // An event with isPlaying false records whether the work was playing and pauses it; a
        // later event with isPlaying true resumes playback only if it was playing before.
        if (!event.isPlaying()) {
            playBeforeVoice = getPlayWhenReady();
            play(false);
        } else if (playBeforeVoice) {
            // Cleared before resuming, so a repeated event does not start playback a second time.
            playBeforeVoice = false;
            play(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and leaves the activity only when the panel is already
        // closed.
        if (rootLayout.isOpen()) {
            rootLayout.close();
            return;
        }
        super.onBackPressed();
    }

    // ---------------- ControllerProtocol ----------------

    @Override
    public boolean isLogin(boolean jump) {
        boolean isLogin = CurrentData.isLogin();
        // Returns the login state at call time; a login completed on the opened screen does not
        // change this call's result.
        if (!isLogin && jump) {
            startActivityForResult(new Intent(context, LoginActivity.class), CODE_REQUEST_LOGIN);
            overridePendingTransition(R.anim.in_from_bottom, 0);
        }
        return isLogin;
    }

    // ---------------- IndexPageActionListener ----------------

    @Override
    public void goPersonalCenter(UserBean personalCenterBean) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        // The user goes in the "user" extra, the same key the fans list uses to open
        // PersonalCenterActivity.
        intent.putExtra("user", personalCenterBean);
        startActivity(intent);
    }

    @Override
    public void onRefreshProgressChanged(int refreshProgress, float percentage) {
        // Refresh events from a page are passed unchanged to the root layout.
        rootLayout.onRefreshProgressChanged(refreshProgress, percentage);
    }

    @Override
    public void onRefreshStart() {
        rootLayout.onRefreshStart();
    }

    @Override
    public void onRefreshEnd() {
        rootLayout.onRefreshEnd();
    }

    // ---------------- PlayController ----------------

    @Override
    public PlayerServiceClient getPlayer() {
        // Every page reaches the player through this one client, so their calls share its queue
        // and connection.
        return player;
    }
}
