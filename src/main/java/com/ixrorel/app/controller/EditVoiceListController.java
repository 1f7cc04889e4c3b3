/*
 * Runs the horizontal sound-effect picker in the voice editor. It loads the recommended effects
 * into a list and previews a tapped effect with an ExoPlayer that reads through a disk cache. A
 * second tap on the item's title downloads the effect file and reports it through Listener. The
 * expected call order is constructor, initView, setListener, then getEffects, because the adapter
 * only exists after initView. Index 0 of the list is a library entry added after loading, which
 * opens ChangeMusicActivity instead of playing. Network requests, the download and a deferred
 * error toast are all collected in one CompositeDisposable, so release() can cancel them along
 * with the cache and player.
 */
package com.ixrorel.app.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.record.ChangeMusicActivity;
import com.ixrorel.app.adapter.VoiceEditEffectAdapter;
import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.network.DownEffectTask;
import com.ixrorel.app.network.record.GetEffectRecommendTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.PaddingDecoration;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 声音编辑列表控制器，提供 播放，使用特效。
 */
public class EditVoiceListController implements OnItemClickListener {

    private Activity context;
    /**
     * 管理RxJava生命周期
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Reads through simpleCache and falls back to the network, so each previewed effect is fetched
     * once while it stays in the cache.
     */
    private DataSource.Factory dataSourceFactory;
    private SimpleCache simpleCache;
    private SimpleExoPlayer mPlayer;

    private RecyclerView effectListView;
    private VoiceEditEffectAdapter effectAdapter;

    private Listener controllerListener;

    /**
     * 构造方法
     *
     * @param context        使用本控制器的activity
     * @param effectListView 特效列表view
     */
    public EditVoiceListController(Activity context, RecyclerView effectListView) {

        this.effectListView = effectListView;
        this.context = context;
        // The cache lives in audition/effects under the external cache dir and evicts least
        // recently used data once it exceeds 256 * 1024 * 1024 = 268,435,456 bytes.
        simpleCache = new SimpleCache(new File(context.getExternalCacheDir(), "audition/effects"), new LeastRecentlyUsedCacheEvictor(256 * 1024 * 1024));
        // Cache misses go over HTTP with a user agent built from the app name. Cached data is read
        // through FileDataSourceFactory, and new data is written by a sink whose fragment size of
        // Long.MAX_VALUE keeps each file in one piece. Flags are 0 and no event listener is set.
        dataSourceFactory = new CacheDataSourceFactory(simpleCache, new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)), new DefaultBandwidthMeter()),
                new FileDataSourceFactory(), new CacheDataSinkFactory(simpleCache, Long.MAX_VALUE),
                0, null);
        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector selector = new DefaultTrackSelector(factory);
        // The player is built with the application context so that it does not hold the activity,
        // using an adaptive track selector and the default load control.
        mPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext(), new DefaultRenderersFactory(context)).setTrackSelector(selector).setLoadControl(new DefaultLoadControl()).build();
    }

    /**
     * Must run before setListener and getEffects, which both use the adapter created here. Items
     * get 10dp spacing and 22dp padding at both ends, converted to pixels for this screen.
     */
    public void initView() {
        effectAdapter = new VoiceEditEffectAdapter();
        effectListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        effectListView.addItemDecoration(new SpacesDecoration(RecyclerView.HORIZONTAL, (int) UIUtils.dip2px(context, 10)));
        effectListView.addItemDecoration(new PaddingDecoration(RecyclerView.HORIZONTAL, (int) UIUtils.dip2px(context, 22), (int) UIUtils.dip2px(context, 22)));
        effectListView.setAdapter(effectAdapter);
    }

    public void setListener() {
        effectAdapter.setOnItemClickListener(effectListView, this);
    }

    /**
     * 设置逻辑监听器
     */
    public void setControllerListener(Listener listener) {
        controllerListener = listener;
    }

    /**
     * 释放
     */
    public void release() {
        // Cancels pending list and download requests and any queued error toast before the cache
        // and player are torn down. SimpleCache keeps a lock on its folder until it is released.
        compositeDisposable.clear();
        effectAdapter.setOnItemClickListener(null, null);
        simpleCache.release();
        mPlayer.release();
        // With the activity reference dropped, the other methods cannot be used after release.
        context = null;
    }

    @Override
    public void onItemClick(View view, int position) {

        // Position 0 is the library entry inserted in getEffects. It opens the picker with
        // musictype 2 and request code 2, so the activity's result handler receives the choice.
        if (position == 0) {
            MobclickAgent.onEvent(view.getContext().getApplicationContext(), "event_select_material", "音效");
            final Intent intent = new Intent(context, ChangeMusicActivity.class);
            intent.putExtra("musictype",2);
            context.startActivityForResult(intent,2);
            return;
        }
        VoiceEditEffectBean effectBean = (VoiceEditEffectBean) effectAdapter.getItem(position);
        if (effectBean == null) {
            return;
        }
        // A tap on the title of the already selected item applies the effect; any other tap
        // selects the item and previews it. Example: tapping item 3 plays its preview, and tapping
        // its title again downloads or applies it.
        if (view.getId() == R.id.title_tv && position == effectAdapter.getSelectPosition()) {
            useEffect(position, effectBean);
            return;
        }
        effectAdapter.setSelectPosition(position);
        playEffects(effectBean);
    }

    /**
     * 获取音效列表数据
     */
    public void getEffects() {
        GetEffectRecommendTask task = new GetEffectRecommendTask(context);
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<VoiceEditEffectBean>>() {
            @Override
            public void onComplete(boolean isLoaded) {
                // The library entry is added here rather than in onSuccess, so it does not depend
                // on the list arriving. It goes to index 0, the position onItemClick reserves for
                // it.
                VoiceEditEffectBean effectBean = new VoiceEditEffectBean();
                effectBean.setTitle("音效库");
                effectAdapter.add(0, effectBean);
                effectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ResponseDataBean<VoiceEditEffectBean> data) {
                // On success the list is appended and refreshed.
                effectAdapter.addAll(data.getList());
                effectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // Only a toast is shown; the list keeps whatever it already holds.
                UIToast.show(context,"加载音效库失败："+message);
            }
        });
        // Keeping the request's disposable lets release() cancel it.
        compositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 试听音效
     *
     * @param effectBean 要播放的音效实体
     */
    private void playEffects(VoiceEditEffectBean effectBean) {
        // Each tap builds a new progressive source for the effect URL through the caching factory,
        // and prepare replaces whatever was playing.
        Uri uri = Uri.parse(effectBean.getUrl());
        // 网络资源获取数据
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        mPlayer.prepare(mediaSource);
        // Playback starts as soon as enough is buffered, with no separate play call.
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * 使用特效 下载完成后，加入到特效播放列表。 若文件已存在，直接加入到特效播放列表
     */
    public void useEffect(final int position, final VoiceEditEffectBean effectBean) {
        // An effect already on disk is reported right away, without a download.
        File file = new File(effectBean.getCacheFile());
        if (file.exists()) {
            if (controllerListener != null) {
                controllerListener.onEffectSelected(effectBean);
            }
            return;
        }
        File parent = file.getParentFile();
        // The cache file's folder must exist or be creatable before downloading.
        if (!parent.exists() && !parent.mkdirs()) {
            UIToast.show(context,"手机内存无法访问，下载音效失败。");
            return;
        }
        // 临时目录不可用时放弃下载
        File tmpDir = FileDirUtil.tmpDir(context);
        if (tmpDir == null) {
            UIToast.show(context,"手机内存无法访问，下载音效失败。");
            return;
        }
                // 下载音效文件
        DownEffectTask effectTask = new DownEffectTask(context, position, effectBean) {
            // progress sums the byte deltas from onProgressChanged, and totalSize keeps the length
            // given in onStart; onComplete compares the two.
            private long progress;            //进度
            private long totalSize;

            @Override
            public void onStart(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressChanged(long deltaLen) {
                progress += deltaLen;
            }

            @Override
            public void onComplete() throws Exception {
                // The base task's completion runs first, before the size check below.
                super.onComplete();
                // The file counts as complete only if the received byte count equals the size
                // reported in onStart and the decoded cache file exists. Otherwise an error shows.
                if (totalSize == progress && new File(editEffectBean.getCacheFile()).exists()) {
                    if (controllerListener != null) {
                        controllerListener.onEffectSelected(editEffectBean);
                    }
                    return;
                }
                // Example: onStart reports 400,000 bytes but the deltas add up to 380,000, so the
                // check fails and this error path runs. The toast is moved to the main thread
                // through RxJava and kept in compositeDisposable, so release() drops it if it has
                // not shown yet.
                compositeDisposable.add(Observable.just(position)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                UIToast.show(EditVoiceListController.this.context,"下载错误");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        }));
            }
        };
        // The download's disposable joins the others so that release() can cancel it.
        compositeDisposable.add(HttpClient.getInstance().startDownload(effectTask));
    }

    /**
     * 特效列表控制器逻辑监听接口
     */
    public interface Listener {

        /**
         * 有音效已选择
         *
         * @param effectBean 音效实体
         */
        void onEffectSelected(VoiceEditEffectBean effectBean);
    }
}
