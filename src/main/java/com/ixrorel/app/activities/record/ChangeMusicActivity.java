/*
 * Lets the user choose music or a sound effect, depending on the "musictype" extra. That value
 * picks which tag request runs, which search fragment is used and the screen title. Once the tags
 * arrive, each becomes a MusicFragment page in a ViewPager whose MagicIndicator tabs stay in sync
 * with swipes. The search box controls a separate search fragment that stays added but hidden.
 * Focus shows it, losing focus clears and hides it, and the typed text and the search action go to
 * an activity-scoped SearchInputViewModel for the search fragment to pick up.
 */
package com.ixrorel.app.activities.record;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.MusicTagBean;
import com.ixrorel.app.fragments.MusicFragment;
import com.ixrorel.app.fragments.search.BaseSearchFragment;
import com.ixrorel.app.fragments.search.EffectSearchFragment;
import com.ixrorel.app.fragments.search.MusicSearchFragment;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.app.network.GetEffectTagTask;
import com.ixrorel.app.network.GetMusicTagTask;
import com.ixrorel.app.viewmodel.SearchInputViewModel;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ChangeMusicActivity extends BaseWhiteActivity implements View.OnClickListener {

    private TextView mTextViewTitle;
    private EditText mEditTextSearch;

    private FragmentManager fragmentManager;
    /**
     * Reassigned for each change, because a committed FragmentTransaction cannot be used again.
     */
    private FragmentTransaction fragmentTransaction;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * Holds either a MusicSearchFragment or an EffectSearchFragment, chosen by mCursorType.
     */
    private BaseSearchFragment mMusicSearchFragment;
    private CommonNavigator commonNavigator;
    private SearchInputViewModel mSearchInputViewModel;

    // 1 音乐 2 音效
    public static final int MUSIC_TYPE_MUSIC = 1;
    public static final int MUSIC_TYPE_EFFECTS = 2;
    /**
     * Any value other than 1 or 2 makes both factory methods return null.
     */
    private int mCursorType = MUSIC_TYPE_MUSIC;
    private List<MusicTagBean> mTitleDataList;
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_change_music;
    }

    @Override
    protected void onFindView() {
        mTextViewTitle = findViewById(R.id.title_tv);
        mEditTextSearch = findViewById(R.id.edit_search);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected boolean onInitData() {
        mCursorType = getIntent().getIntExtra("musictype", MUSIC_TYPE_MUSIC);
        fragmentManager = getSupportFragmentManager();
        // This transaction is committed even when a restored fragment is reused and nothing was
        // added.
        fragmentTransaction = fragmentManager.beginTransaction();
        // The search fragment is added once and hidden; after this it is only shown or hidden, so
        // its state stays alive while the tabs are in use. A recreated screen keeps the restored
        // one.
        mMusicSearchFragment = (BaseSearchFragment) fragmentManager.findFragmentById(R.id.fl_content);
        if (mMusicSearchFragment == null) {
            mMusicSearchFragment = fakeFactorySearch();
            fragmentTransaction.add(R.id.fl_content, mMusicSearchFragment);
            fragmentTransaction.hide(mMusicSearchFragment);
        }
        fragmentTransaction.commit();
        // Scoped to this activity, so any fragment that asks this activity's provider for the same
        // class gets this same instance.
        mSearchInputViewModel = ViewModelProviders.of(this).get(SearchInputViewModel.class);
        return true;
    }

    @Override
    protected void onInitView() {
        // The title follows the type: "选择音乐" for music, "选择音效" for anything else.
        mTextViewTitle.setText(mCursorType == MUSIC_TYPE_MUSIC ? "选择音乐" : "选择音效");
    }

    @Override
    protected void onSetListener() {
        mEditTextSearch.setOnFocusChangeListener((view, b) -> {
            // A fresh transaction is begun on every focus change for the same single-use reason.
            fragmentTransaction = fragmentManager.beginTransaction();
            if (b) {
                fragmentTransaction.show(mMusicSearchFragment).commit();
            } else {
                // Losing focus resets the search: the text is emptied and old results are cleared
                // before the fragment is hidden, so reopening starts blank.
                mEditTextSearch.setText("");
                mMusicSearchFragment.clearResult();
                fragmentTransaction.hide(mMusicSearchFragment).commit();
            }
        });
        // 搜索框文字改变监听
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mSearchInputViewModel != null) {
                    // Every edit is pushed as it happens; the search itself runs only on the
                    // editor action below.
                    mSearchInputViewModel.setText(mEditTextSearch.getText().toString());
                }
            }
        });
        // 搜索按钮监听
        mEditTextSearch.setOnEditorActionListener((view, i, keyEvent) -> {
                    // Action 0 is IME_ACTION_UNSPECIFIED, which covers an Enter key that reports
                    // no specific action.
                    if (i == EditorInfo.IME_ACTION_SEARCH || i == 0) {
                        if (TextUtils.isEmpty(mEditTextSearch.getText().toString().trim())) {
                            UIToast.show(context, "请输入关键字");
                            // Blank or whitespace-only input shows a prompt. The action is still
                            // consumed, so the keyboard gets no default handling.
                            return true;
                        }
                        if (mSearchInputViewModel != null) {
                            // Setting the flag to true signals a search request to whatever
                            // observes the view model.
                            mSearchInputViewModel.setMutableLiveDataIsSearch(true);
                        }
                        return true;
                    }
                    return false;
                }
        );
    }

    @Override
    protected void onRequestData() {
        getTagData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // While search is visible, back closes search instead of the screen. Focus moves to the
        // title, and if it takes focus the search box's focus listener clears and hides the
        // fragment; the keyboard is then dismissed.
        if (!mMusicSearchFragment.isHidden()) {
            mTextViewTitle.requestFocus();
            InputMethodManager imm = (InputMethodManager) mEditTextSearch.getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            super.onBackPressed();
        }
    }

    private void getTagData() {
        FormTask<ResponseDataBean<MusicTagBean>> task = fakeFactoryTask();
        // An unknown type gives no task, so no tags are requested and the pager stays empty.
        if (task == null) {
            return;
        }
        task.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MusicTagBean>>() {

            @Override
            public void onSuccess(ResponseDataBean<MusicTagBean> bean) {
                // The fragments are built before the indicator because the pager adapter set in
                // initIndicator reads mFragments. A null list yields zero pages and zero tabs.
                mTitleDataList = bean.getList();
                initFragments();
                initIndicator();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        // The tags are requested from parent id "0" with a limit of 100, in one request with no
        // paging.
        task.addParams("parentId", "0");
        task.addParams("limit", "100");
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private FormTask<ResponseDataBean<MusicTagBean>> fakeFactoryTask() {
        if (mCursorType == MUSIC_TYPE_MUSIC) {
            return new GetMusicTagTask();
        } else if (mCursorType == MUSIC_TYPE_EFFECTS) {
            return new GetEffectTagTask();
        }
        return null;
    }

    private BaseSearchFragment fakeFactorySearch() {
        if (mCursorType == MUSIC_TYPE_MUSIC) {
            return new MusicSearchFragment();
        } else if (mCursorType == MUSIC_TYPE_EFFECTS) {
            return new EffectSearchFragment();
        }
        return null;
    }

    /**
     * Serves the prebuilt fragments from mFragments in tag order; FragmentPagerAdapter keeps pages
     * it has created attached to the fragment manager.
     */
    private class CustomAdapter extends FragmentPagerAdapter {

        private CustomAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    private void initFragments() {
        for (int i = 0; mTitleDataList != null && i < mTitleDataList.size(); i++) {
            MusicFragment mMusicFragment = new MusicFragment();
            Bundle bundle = new Bundle();
            // Each page gets its tag as a Parcelable under "tabbean" and the music or effect type
            // under "type".
            bundle.putParcelable("tabbean", mTitleDataList.get(i));
            bundle.putInt("type", mCursorType);
            mMusicFragment.setArguments(bundle);
            mFragments.add(mMusicFragment);
        }
    }

    private void initIndicator() {
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setText(mTitleDataList.get(index).getmName());
                // A title click only moves the pager; the binding below moves the indicator.
                simplePagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(5);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                return indicator;
            }
        });
        // The adapter is set only at this point, after mFragments is filled in the success
        // callback. Until then the pager has no pages.
        mViewPager.setAdapter(new CustomAdapter(fragmentManager));
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so swiping
        // and tapping titles stay in sync.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }
}
