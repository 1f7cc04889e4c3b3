/*
 * Shows one category's music or sound effects as a paged list, lets the user preview an item, and
 * hands the chosen file back to the calling activity. onRequestData reads the category bean and a
 * type from the arguments. getDetailData then builds the matching request through createRequest
 * and fills the adapter, either on pull-to-refresh or on the adapter's load-more. Previews go
 * through a single ExoPlayer that is bound to the fragment lifecycle, and `position` remembers the
 * last row touched. Choosing an item either finishes at once with its local path, or downloads it
 * first (and converts it for type 2) before onResult finishes the activity; MusicBean events on
 * the EventBus patch a row's real path.
 */
package com.ixrorel.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.MusicAdapter;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.MusicTagBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.manager.AudioPlayerManager;
import com.ixrorel.app.media.ExoPlayer;
import com.ixrorel.app.media.Player;
import com.ixrorel.app.media.factory.TransformFactory;
import com.ixrorel.app.network.DownMusicListener;
import com.ixrorel.app.network.GetEffectDetailTask;
import com.ixrorel.app.network.GetMusicsDetailTask;
import com.ixrorel.app.network.record.DownMusicTask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.view.UIToast;
import com.ixrorel.media.Configure;
import com.ixrorel.media.Transform;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐，音效 fragment
 */
public class MusicFragment extends BasicFragment {

    /**
     * Page size sent as "limit". A response with fewer items than this switches load-more off.
     */
    private static final int LIMIT = 20;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Row last started or stopped. It is -1 until the first preview, and is read before being
     * replaced so the previous row is redrawn too.
     */
    private int position = -1;
    /**
     * Picks the request class in createRequest and the analytics label. Defaults to 1 and is
     * replaced by the "type" argument.
     */
    private int mCurrentType = 1;

    private MusicTagBean mMusicTagBean;
    private MusicAdapter mMusicAdapter;
    private Player mPlayer;

    /**
     * Last page requested. A refresh resets it to 0, and it is pre-incremented before each
     * request, so the first request sends page=1.
     */
    private int page = 0;

    @Override
    protected void onFindView() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.list_view);
    }

    @Override
    protected void onInitView() {
        refreshLayout.setColorSchemeColors(Color.BLACK, Color.BLUE, Color.RED);
        mMusicAdapter = new MusicAdapter();
        mMusicAdapter.setCanLoading(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mMusicAdapter);
        // 普通的
        if (mRecyclerView.getItemAnimator() != null) {
            mRecyclerView.getItemAnimator().setAddDuration(0);
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            mRecyclerView.getItemAnimator().setMoveDuration(0);
            mRecyclerView.getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // 默认
        if (mRecyclerView.getItemAnimator() != null) {
            ((DefaultItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // A new player per view setup, observing the fragment lifecycle. onPrepare needs an
        // attached activity for the application context and is skipped otherwise.
        mPlayer = new ExoPlayer();
        getLifecycle().addObserver(mPlayer);
        if (getActivity() != null) {
            mPlayer.onPrepare(getActivity().getApplicationContext());
        }
        // Registered here and unregistered in onDestroy, so onEventCreateVideoBean only receives
        // events between those calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSetListener() {
        // Refresh restarts paging at page 1, while the adapter's load-more continues from the
        // current page.
        refreshLayout.setOnRefreshListener(() -> getDetailData(true));
        mMusicAdapter.setLoadingListener(() -> getDetailData(false));

        mMusicAdapter.setOnMusicListener(new MusicAdapter.OnMusicListener() {
            @Override
            public void onStartPlayOrStop(boolean isPlaying, int oldPosition, final MusicBean bean) {
                // When a different row starts, the old row's play flag is cleared. Both the old
                // row and the new row are then redrawn so that only one shows as playing.
                if (oldPosition != -1 && oldPosition != bean.getPosition()) {
                    ((MusicBean) mMusicAdapter.getItem(oldPosition)).setStartPlay(false);
                }
                mMusicAdapter.notifyItemChanged(position);
                mMusicAdapter.notifyItemChanged(bean.getPosition());
                // The old value was notified just above, so it must be replaced only after that
                // call.
                position = bean.getPosition();
                if (isPlaying) {
                    // 更新player
                    AudioPlayerManager.getInstance().setPlayer(mPlayer);
                    if (bean.getType() == 1)
                        mPlayer.onSetUrl(bean.getAudioUrl());
                    else
                        mPlayer.onSetUrl(bean.getEffectUrl());
                    mPlayer.onStartPlay();
                } else {
                    mPlayer.onPausePlay();
                }
            }

            @Override
            public void onSeekVoice(int seekPos, MusicBean musicBean) {
            }

            @Override
            public void onUse(int position, MusicBean musicBean) {
                // The analytics label follows the fragment's type, not the bean's: 2 logs an
                // effect and 1 logs music.
                if (mCurrentType == 2) {
                    MobclickAgent.onEvent(getContext().getApplicationContext(), "event_select_material", "音效");
                } else if (mCurrentType == 1) {
                    MobclickAgent.onEvent(getContext().getApplicationContext(), "event_select_material", "音乐");
                }
                // An empty real path means the file is not local yet; it is downloaded first, then
                // the result is returned from onResult. An effect (type 2) always goes through the
                // download, which also transcodes it.
                if (TextUtils.isEmpty(musicBean.getRealPath()) || musicBean.getType() == 2) {
                    // 开启下载
                    startDownLoad(position, musicBean);
                } else {
                    // Music already on disk is returned at once under "file" only, without the
                    // "bean" extra that onResult adds.
                    Intent intent = new Intent();
                    intent.putExtra("file", musicBean.getRealPath());
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }, mRecyclerView);
    }

    @Override
    protected void onRequestData() {
        if (getArguments() != null) {
            // getDetailData reads the category id from this bean, so the arguments must carry
            // "tabbean" before any refresh or load-more.
            mMusicTagBean = getArguments().getParcelable("tabbean");
            mCurrentType = getArguments().getInt("type", 1);
        }
    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_music_layout;
    }

    @Override
    protected Class getViewModelClass() {
        // No view model is used.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCreateVideoBean(MusicBean bean) {
        // The row is found by position and confirmed by audio URL, so an event for an item the
        // list no longer holds at that position changes nothing.
        if (mMusicAdapter != null && mMusicAdapter.getItem(bean.getPosition()) != null) {
            if (((MusicBean)mMusicAdapter.getItem(bean.getPosition())).getAudioUrl().equals(bean.getAudioUrl())) {
                ((MusicBean)mMusicAdapter.getItem(bean.getPosition())).setRealPath(bean.getRealPath());
                mMusicAdapter.notifyItemChanged(bean.getPosition());
            }
        }
    }

    /**
     * Example: a refresh sends page=1 and the following load-more sends page=2, each with
     * limit=20.
     */
    private void getDetailData(boolean isRefresh) {
        if (isRefresh) {
            page = 0;
        }
        FormTask<ResponseDataBean<MusicBean>> request = createRequest(isRefresh);
        // A type other than 1 or 2 has no request class, so nothing is sent.
        if (request == null) {
            return;
        }

        request.addParams("categoryId", String.valueOf(mMusicTagBean.getmCategoryId()));
        request.addParams("page", String.valueOf(++page));
        request.addParams("limit", String.valueOf(LIMIT));
        request.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MusicBean>>() {

            // onSuccess reads this copy, which onComplete sets. If onComplete has not yet run, it
            // is false and the results are appended instead of replacing the list.
            private boolean isRefresh;
            @Override
            public void onComplete(boolean isRefresh) {
                refreshLayout.setRefreshing(false);
                this.isRefresh = isRefresh;
            }

            @Override
            public void onSuccess(ResponseDataBean<MusicBean> responseDataBean) {
                if (isRefresh) {
                    mMusicAdapter.clear();
                }
                if (responseDataBean != null && responseDataBean.getList() != null) {
                    // Example: 20 items keep load-more on, while 12 turn it off. A null body or
                    // list leaves the flag unchanged, and the adapter is still redrawn.
                    mMusicAdapter.setCanLoading(responseDataBean.getList().size() >= LIMIT);
                    mMusicAdapter.addAll(responseDataBean.getList());
                }
                mMusicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                // Load-more stays off until a later successful page turns it back on.
                mMusicAdapter.setCanLoading(false);
                UIToast.show(context, message);
            }
        });

        HttpClient.getInstance().startRequest(request);
    }

    @Nullable
    private FormTask<ResponseDataBean<MusicBean>> createRequest(boolean isRefresh) {
        // 1 maps to the music request and 2 to the effect request; any other value yields null.
        if (mCurrentType == 1) {
            return new GetMusicsDetailTask(context, isRefresh);
        } else if (mCurrentType == 2) {
            return new GetEffectDetailTask(context, isRefresh);
        } else {
            return null;
        }
    }

    /**
     * Downloads the bean's file. For type 2 it also converts the download into a cache file, then
     * returns the result or shows an error toast.
     */
    private void startDownLoad(int position, MusicBean musicBean) {
        DownMusicTask downMusicTask = new DownMusicTask(context, musicBean);
        downMusicTask.setDownloadListener(new DownMusicListener(position, musicBean) {

            // Filled in by onStart and used as the divisor for every progress update.
            private long totalSize;
            @Override
            public void onStart(long totalSize) {
                this.totalSize = totalSize;
            }

            @Override
            public void onProgressChanged(long curSize) {
                // Float division gives a fraction: 512 of 2048 is 0.25. A zero total yields NaN or
                // Infinity rather than an exception.
                musicBean.setProgress((float) curSize / totalSize);
                System.out.println(position + "\t" + ((float) curSize / totalSize));
                // The row redraw is moved onto the main thread, and its disposable is tracked in
                // compositeDisposable.
                compositeDisposable.add(Observable.just(position)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> mMusicAdapter.notifyItemChanged(position), Throwable::printStackTrace));
            }

            @Override
            public void onComplete(boolean isSuccess) {
                // The converted effect is named by the MD5 of its effect URL inside the effects
                // directory, so the same URL always maps to the same cache path.
                if ( musicBean.getType() == 2 ) {
                    // 音效转码
                    File cacheDir = FileDirUtil.effectsDir(context);
                    File cacheFile = new File(cacheDir, MD5.encode(musicBean.getEffectUrl()));
                    musicBean.setCacheFile(cacheFile.getAbsolutePath());

                    // 录音配置
                    Configure configure = new Configure();
                    // The output is 44100 Hz, 2 channels, 16-bit PCM. The buffer size is the
                    // minimum AudioRecord buffer for that stereo format.
                    configure.setSampleRateInHz(44100);
                    configure.setChannel(2);
                    configure.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
                    configure.setBufferSizeInBytes(AudioRecord.getMinBufferSize(44100,
                            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT));

                    // Converts the downloaded file at the real path into the cache file recorded
                    // on the bean.
                    Transform transform = TransformFactory.aac2lvm(configure);
                    // A conversion error removes the partial cache file and is reported as a
                    // failed download.
                    try {
                        transform.setInputFile(new File(musicBean.getRealPath()));
                        transform.setOutputFile(new File(musicBean.getCacheFile()));
                        transform.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new File(musicBean.getCacheFile()).delete();
                        isSuccess = false;
                    }
                }
                // A success returns the bean, which holds the cache path for effects. A failure,
                // including a conversion error, shows a toast on the main thread.
                if (isSuccess) {
                    // 下载完成了
                    onResult(musicBean);
                } else {
                    compositeDisposable.add(Observable.just(position)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                UIToast.show(context, "下载错误");
                                /**
                                 * 下载音乐出错了
                                 */
                            }, Throwable::printStackTrace));
                }
            }
        });
        HttpClient.getInstance().startDownload(downMusicTask);
    }

    /**
     * 返回结果
     */
    private void onResult(MusicBean musicBean) {
        // "file" carries the downloaded real path, not the converted cache file. The converted
        // path travels inside the "bean" extra.
        Intent intent = new Intent();
        intent.putExtra("file", musicBean.getRealPath());
        intent.putExtra("bean", musicBean);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
