/*
 * Shows one user's original works. The header holds the avatar, a blurred copy of it as the
 * background, and the user's name. Below it, a two-page pager of OriginalCreakFragment is driven
 * by a tab indicator. The page needs a "creak" extra with a user. A detail request keyed by that
 * creak's id fills the participant and work counts, stores the text id on the creak, and only then
 * builds the pager pages. The record button needs that detail and a logged-in user. It opens
 * RecordActivity for the same text, and a successful recording is passed back to this page's
 * caller as RESULT_OK.
 */
package com.ixrorel.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.SimilaryDetailBean;
import com.ixrorel.app.fragments.OriginalCreakFragment;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.NumberUtil;
import com.ixrorel.app.network.GetSimilaryDetailTask;
import com.ixrorel.app.view.indicator.TabNavigatorAdapter;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 原创作品页面
 */
public class OriginalCreakActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the recording result.
     */
    private static final int REQUEST_CODE_RECORD = 1;
    /**
     * Filled by the CreakPagerAdapter constructor, so it stays null until the detail request
     * succeeds.
     */
    private Fragment[] fragments;

    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView participationView;
    private TextView creaksView;
    private TextView titleView;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private SimpleDraweeView headBgView;

    private CreakBean creak;
    /**
     * Null until loadDetail succeeds. The record button reads the text id and content from it, so
     * taps are ignored while it is null.
     */
    private SimilaryDetailBean similaryDetail;

    @Override
    protected void onFindView() {
        avatarView = findViewById(R.id.user_avatar_iv);
        headBgView = findViewById(R.id.iv_head_bg);
        userNameView = findViewById(R.id.tv_user_name);
        participationView = findViewById(R.id.tv_participation);
        creaksView = findViewById(R.id.tv_creaks);
        titleView = findViewById(R.id.title_tv);
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected boolean onInitData() {
        creak = getIntent().getParcelableExtra("creak");
        if (creak == null || creak.getUserBean() == null) {
            // onInitView and later steps dereference creak.getUserBean(), so a missing creak or
            // user ends the page here.
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onInitView() {
        avatarView.setImageURI(creak.getAvatarForMiddle());
        // The same middle-size avatar doubles as a blurred header background. Only the last
        // argument affects the blur.
        loadBlurImage(headBgView, creak.getAvatarForMiddle(), 5, 5);
        userNameView.setText(creak.getUserBean().getNickname().length() > 7 ? creak.getUserBean().getNickname().substring(0, 7) : creak.getUserBean().getNickname() + "的原创");
        titleView.setText(creak.getUserBean().getNickname() + "的原创");
    }

    @Override
    protected void onSetListener() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed), so the
                // ratio runs from 0 to 1. Example: range 400 and offset -360 give 0.9, so the
                // title shows at alpha 0.9. Offset -200 gives 0.5, so the title stays hidden. The
                // title appears only in the last fifth of the collapse.
                float offsetAlpha = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
                if (offsetAlpha > 0.8) {
                    titleView.setAlpha(offsetAlpha);
                } else {
                    titleView.setAlpha(0);
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        // The tab navigator is wired before any data exists. The pager gets its adapter only in
        // onSuccess, which binds the indicator again.
        CommonNavigator navigator = new CommonNavigator(context);
        TabNavigatorAdapter indicatorAdapter = new TabNavigatorAdapter(new TabNavigatorAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        navigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_start_record:
                if (similaryDetail == null) {
                    return;
                }
                if (!CurrentData.isLogin()) {
                    // A user who is not logged in is sent to the login page, which slides in from
                    // the bottom, and no recording starts.
                    startActivity(new Intent(context, LoginActivity.class));
                    overridePendingTransition(R.anim.in_from_bottom, 0);
                    return;
                }
                Intent intent = new Intent(context, RecordActivity.class);
                intent.putExtra("textId", similaryDetail.getText().getId());
                intent.putExtra("text", similaryDetail.getText().getContent());
                startActivityForResult(intent, REQUEST_CODE_RECORD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed recording is forwarded to this page's caller, and the page then closes.
        if (requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_origninal;
    }

    private void loadDetail() {
        GetSimilaryDetailTask request = new GetSimilaryDetailTask();
        request.addParams("creakId", creak.getId());
        request.setListener(new BasicInternalTask.ResponseListener<SimilaryDetailBean>() {
            @Override
            public void onComplete(boolean isLoading) {
            }

            @Override
            public void onSuccess(SimilaryDetailBean data) {
                similaryDetail = data;
                // A null body leaves the counts empty and no pager pages are built.
                if (similaryDetail == null) {
                    return;
                }
                creak.setTextId(String.valueOf(data.getText().getId()));
                participationView.setText(NumberUtil.format2String(data.getUserCount()) + "人参与");
                creaksView.setText(NumberUtil.format2String(data.getCreakCount()) + "作品");
                // Each successful response builds a new adapter, and its constructor replaces the
                // fragments array.
                viewPager.setAdapter(new CreakPagerAdapter(getSupportFragmentManager()));
                ViewPagerHelper.bind(indicator, viewPager);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(request));
    }

    /**
     * 模糊背景图
     *
     * @param imageView 目标视图
     * @param url       图片地址
     */
    private void loadBlurImage(SimpleDraweeView imageView, String url, int resize, int scale) {
        // A bad URL or builder failure is printed and leaves the view's current image in place.
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(6, scale))
                    .build();
            // Passing the old controller lets Fresco reuse it instead of building from scratch.
            imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(imageView.getController())).setImageRequest(request).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPageTitle() {
        return "原创作品页";
    }

    /**
     * Two fixed pages whose indices 0 and 1 are passed to OriginalCreakFragment.newInstance.
     * getCount must stay equal to the array length.
     */
    private class CreakPagerAdapter extends FragmentPagerAdapter {

        private CreakPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new OriginalCreakFragment[2];
            fragments[0] = OriginalCreakFragment.newInstance(creak, 0);
            fragments[1] = OriginalCreakFragment.newInstance(creak, 1);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
