/*
 * Abstract search screen shared by the search fragments; subclasses supply getTips and getSearch,
 * which fetch data and hand it back through setTipsData and setSearchData. Search text and the
 * "search pressed" flag come from an activity-scoped SearchInputViewModel. Search history is kept
 * per search type in a fragment-scoped SearchHistoryViewModel and shown in a wrapping flex list.
 * One RecyclerView is reused for both suggestions and results by swapping its adapter. Result rows
 * can be previewed through an ExoPlayer tied to the fragment lifecycle. Picking a row either
 * starts a download service or returns the local file to the calling activity, and a MusicBean
 * event later fills in the downloaded path.
 */
package com.ixrorel.app.fragments.search;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.MusicAdapter;
import com.ixrorel.app.adapter.SearchHistoryAdapter;
import com.ixrorel.app.adapter.SearchTipsAdapter;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.search.SearchHistoryBean;
import com.ixrorel.app.bean.search.TipBean;
import com.ixrorel.app.manager.AudioPlayerManager;
import com.ixrorel.app.media.ExoPlayer;
import com.ixrorel.app.media.Player;
import com.ixrorel.app.server.DownMusicService;
import com.ixrorel.app.viewmodel.SearchHistoryViewModel;
import com.ixrorel.app.viewmodel.SearchInputViewModel;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.OnItemClickListener;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.ui.BasicFragment;
import com.ixrorel.basic.utils.UIUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.ixrorel.stub.flexbox.FlexboxLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索的Fragment基类，子类分别负责音乐、音效和人物音
 */

public abstract class BaseSearchFragment extends BasicFragment {
    /**
     * Keys the history queries and inserts; subclasses set it in an instance initializer so it is
     * in place before onSetListener reads it.
     */
    public int mCurrentType = 1;

    public final static int SEARCH_TYPE_TEXT=1;
    public final static int SEARCH_TYPE_MUSIC=2;
    public final static int SEARCH_TYPE_EFFECT=3;
    public final static int SEARCH_TYPE_PERSION=4;


    /**
     * Shows either suggestions or results depending on which adapter was last set.
     */
    private RecyclerView mRecyclerView;
    /**
     * Despite its name this is a RecyclerView; it shows history chips using the flexbox layout
     * manager set in onInitView.
     */
    private RecyclerView mFlexboxLayout;
    private TextView mTextViewClearAll;

    private SearchTipsAdapter mSearchTipsAdapter;
    /**
     * Adapter for search results, one row per MusicBean.
     */
    private MusicAdapter mMusicAdapter; //音乐和音效、是同一种适配器
    private SearchHistoryAdapter mSearchHistoryAdapter;

    private SearchHistoryViewModel mSearchHistoryViewModel;
    private SearchInputViewModel mSearchInputViewModel;

    private Player mPlayer;
    // 当前播放的position，默认为-1
    private int position = -1;

    @Override
    protected Class getViewModelClass() {
        // Returns null; this fragment builds its view models itself in onSetListener.
        return null;
    }

    @Override
    protected void onFindView() {

        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        mFlexboxLayout = rootView.findViewById(R.id.flex_layout);
        mTextViewClearAll = rootView.findViewById(R.id.tv_clear_all);
    }

    @Override
    protected void onInitView() {


        mSearchTipsAdapter = new SearchTipsAdapter();
        mMusicAdapter = new MusicAdapter();
        mSearchHistoryAdapter = new SearchHistoryAdapter();

        mFlexboxLayout.setAdapter(mSearchHistoryAdapter);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // 1.flexDirection属性可选row和column，表示选项目在容器内如何排列
        layoutManager.setFlexDirection(FlexDirection.ROW);

        // 2.flexWrap属性可选值如下所示，定义项目排列时是否需要折行
        /*
            nowrap 默认值，不换行，文字单行显示，空白处不换行
            wrap 换行，第一行在上方
            wrap-reverse 换行，第一行在下方
        */
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        // 16dp spacing, converted to pixels, in both directions between history chips.
        mFlexboxLayout.addItemDecoration(new SpacesDecoration((int) UIUtils.dip2px(context, 16), (int) UIUtils.dip2px(context, 16)));
        mFlexboxLayout.setLayoutManager(layoutManager);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Registered as a lifecycle observer so the player follows this fragment's lifecycle; it
        // is prepared with the application context, not the activity.
        mPlayer = new ExoPlayer();
        // 绑定生命周期，不需要释放
        getLifecycle().addObserver(mPlayer);
        if (getActivity() != null) {
            mPlayer.onPrepare(getActivity().getApplicationContext());
        }

        // Needed for onEventCreateVideoBean; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onSetListener() {
        //创建lifecycleOwner感知实例
        mSearchHistoryViewModel = ViewModelProviders.of(this).get(SearchHistoryViewModel.class);
        //activity共享viewmodel
        mSearchInputViewModel = ViewModelProviders.of(getActivity()).get(SearchInputViewModel.class);

        mTextViewClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears history for the current search type only.
                mSearchHistoryViewModel.deleteAll(mCurrentType);
            }
        });

        //搜索历史变化，刷新历史列表
        mSearchHistoryViewModel.getAllBeans(mCurrentType).observe(this, new Observer<List<SearchHistoryBean>>() {
            @Override
            public void onChanged(@Nullable List<SearchHistoryBean> list) {
                // A null list leaves the chips unchanged; a non-null list replaces them all.
                if (list != null) {
                    mSearchHistoryAdapter.clear();
                    mSearchHistoryAdapter.addAll(list);
                    mSearchHistoryAdapter.notifyDataSetChanged();
                }
            }
        });
        mSearchInputViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Empty text hides the shared list; any other text asks the subclass for
                // suggestions.
                if (TextUtils.isEmpty(s)) {
                    //为空，清空搜索提示
                    mRecyclerView.setVisibility(View.INVISIBLE);;
                } else {
                    //搜索提示
                    getTips(s);
                }
            }
        });
        //检测是否输入搜索
        mSearchInputViewModel.getMutableLiveDataIsSearch().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                //点击搜索了以后，存入到数据库中，
                if (aBoolean) {
                    // Stores the current input text in history for this type, then runs the search
                    // with that same text.
                    mSearchHistoryViewModel.insert(new SearchHistoryBean(mCurrentType, mSearchInputViewModel.getText().getValue()));
                    getSearch(mSearchInputViewModel.getText().getValue());
                }
            }
        });
        //以下事件注册的是不同的recycleview点击。搜索提示
        mSearchTipsAdapter.setOnItemClickListener(mRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tapped suggestion is saved to history and searched.
                mSearchHistoryViewModel.insert(new SearchHistoryBean(mCurrentType, mSearchTipsAdapter.getItem(position).getTips()));
                getSearch(mSearchTipsAdapter.getItem(position).getTips());
            }
        });
        //搜索历史的点击
        mSearchHistoryAdapter.setOnItemClickListener(mRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
               // A history item is searched again without being added to history a second time.
               getSearch(mSearchHistoryAdapter.getItem(position).getmContent());
            }
        });

        mMusicAdapter.setOnMusicListener(new MusicAdapter.OnMusicListener() {
            @Override
            public void onStartPlayOrStop(boolean isStart, int toastPosition, MusicBean musicBean) {
                // If another row was playing, its play flag is cleared. Example: row 2 playing,
                // row 5 tapped, so toastPosition 2 means row 2 is marked stopped. Rows 2 and 5 are
                // redrawn and position becomes 5.
                if (toastPosition != -1 && toastPosition != musicBean.getPosition()) {
                    mMusicAdapter.getItem(toastPosition).setStartPlay(false);
                }
                mMusicAdapter.notifyItemChanged(position);
                mMusicAdapter.notifyItemChanged(musicBean.getPosition());
                position = musicBean.getPosition();
                if (isStart) {

                    // Registers this fragment's player with the shared manager before the new URL
                    // starts.
                    AudioPlayerManager.getInstance().setPlayer(mPlayer);
                    mPlayer.onSetUrl(musicBean.getAudioUrl());
                    mPlayer.onStartPlay();

                } else {
                    mPlayer.onPausePlay();
                }
            }

            // Seeking is not acted on here.
            @Override
            public void onSeekVoice(int progress, MusicBean musicBean) {
            }

            @Override
            public void onUse(int position, MusicBean musicBean) {
                //为空去下载，否则直接返回
                if (TextUtils.isEmpty(musicBean.getRealPath())) {
                    startDownLoad(musicBean);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("file", musicBean.getRealPath());
                    intent.putExtra("bean", musicBean); // 音效库读取bean，同MusicFragment
                    if (getActivity()!=null) {
                        getActivity().setResult( Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }, mRecyclerView);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_search;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //子类实现 获取搜索提示
    protected abstract void getTips(String key);
    //子类实现 获取搜索结果
    protected abstract void getSearch(String key);

    /**
     * Called by subclasses when suggestions arrive. It does nothing before onInitView has built
     * the adapter or when list is null. Otherwise it makes the list visible and points it at the
     * suggestion adapter.
     */
    public void setTipsData(List<TipBean> list, String keyWord) {
        if (mSearchTipsAdapter != null && list != null) {
            // Needed because empty input hides the list.
            mRecyclerView.setVisibility(View.VISIBLE);;
            mSearchTipsAdapter.clear();
            mSearchTipsAdapter.addAll(list);
            mSearchTipsAdapter.setKeyWord(keyWord);
            mRecyclerView.setAdapter(mSearchTipsAdapter);
            mSearchTipsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by subclasses with search results. It hides the soft keyboard, swaps the shared list
     * to the results adapter and shows it. A null list still shows the list, which keeps whatever
     * adapter it had.
     */
    public void setSearchData(List<MusicBean> list) {
        if (mMusicAdapter != null && list != null) {
            //隐藏小键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mRecyclerView.setVisibility(View.VISIBLE);;
            mMusicAdapter.clear();
            mMusicAdapter.addAll(list);
            mRecyclerView.setAdapter(mMusicAdapter);
            mMusicAdapter.notifyDataSetChanged();
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the shared list; its adapter and data stay in place.
     */
    public void clearResult() {
        mRecyclerView.setVisibility(View.INVISIBLE);;
    }


    /**
     * Receives MusicBean events on the main thread and writes the event's real path into the
     * matching result row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onEventCreateVideoBean(MusicBean musicBean) {
        // The item at that position is updated only if its audio and effect URLs still match (an
        // effect has no audio URL), so a download finished after the list changed is not applied to the wrong row.
        if (mMusicAdapter!=null && mMusicAdapter.getItem(musicBean.getPosition())!=null && TextUtils.equals(mMusicAdapter.getItem(musicBean.getPosition()).getAudioUrl(), musicBean.getAudioUrl()) && TextUtils.equals(mMusicAdapter.getItem(musicBean.getPosition()).getEffectUrl(), musicBean.getEffectUrl())) {
            //刷新对应下载项目
            mMusicAdapter.getItem(musicBean.getPosition()).setRealPath(musicBean.getRealPath());
            // Redraws only that row so it reflects the downloaded file.
            mMusicAdapter.notifyItemChanged(musicBean.getPosition());
        }
    }

    /**
     * Passes the bean to DownMusicService under the key "musicbean"; the service is not started
     * once the fragment is detached and has no context.
     */
    private void startDownLoad(MusicBean musicBean){
        Intent intent = new Intent(getContext(), DownMusicService.class);
        intent.putExtra("musicbean",musicBean);
        if (getContext() != null) {
            getContext().startService(intent);
        }
    }


}
