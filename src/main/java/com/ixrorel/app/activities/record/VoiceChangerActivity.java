/*
 * Hosts the tuning pages in a ViewPager bound to a MagicIndicator tab strip and plays the
 * PublishBean's mix live while the user adjusts it. AudioMixingPlayController is loaded from the
 * incoming publish_bean and shared with VoiceChangerVolumeController, which edits volumes through
 * it. On finish, the controller's serialized state goes back as publish_bean with RESULT_OK.
 * Playback follows the lifecycle: it plays on resume, pauses on pause and is released on destroy.
 */
package com.ixrorel.app.activities.record;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.AudioMixerNavigatorAdapter;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.controller.AudioMixingPlayController;
import com.ixrorel.app.controller.VoiceChangerVolumeController;
import com.ixrorel.app.fragments.VoiceChangeFragment;
import com.ixrorel.app.library.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 调音页（变音、场景、修音、音量），从预览页底部弹出；
 * 音量页调节人声和伴奏音量，完成后把修改后的 publish_bean 返回预览页。
 */
public class VoiceChangerActivity extends BaseActivity {

    /**
     * 音量页在导航中的位置（AudioMixerNavigatorAdapter 的最后一项）
     */
    private static final int PAGE_VOLUME = 3;

    private PublishBean publishBean;
    /**
     * The controller exists from construction but has no source until onInitView calls setSource.
     */
    private AudioMixingPlayController mixingController = new AudioMixingPlayController();

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private View volumeLayout;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_voice_changer;
    }

    @Override
    protected void onFindView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        volumeLayout = findViewById(R.id.layout_volume);
    }

    @Override
    protected boolean onInitData() {
        publishBean = getIntent().getParcelableExtra("publish_bean");
        // The screen only opens when a bean with a main voice track was passed, because mixing
        // needs that track.
        return publishBean != null && publishBean.getMainVoiceTrack() != null;
    }

    @Override
    protected void onInitView() {
        mixingController.setSource(publishBean);
        // The volume controller is not kept in a field. It wires the views under root_view to the
        // same bean and mixing controller.
        new VoiceChangerVolumeController(publishBean, mixingController, findViewById(R.id.root_view));

        AudioMixerNavigatorAdapter navigatorAdapter = new AudioMixerNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The base adapter builds the title, and a click on it moves the pager to that
                // index. ViewPagerHelper keeps the indicator following the pager.
                IPagerTitleView titleView = super.getTitleView(context, index);
                // 点击标签切换到对应的页
                ((View) titleView).setOnClickListener(v -> viewPager.setCurrentItem(index));
                return titleView;
            }
        };
        // Fragments are created once per navigator entry, with the index as a string argument, so
        // pager pages and tabs always line up.
        for (int i = 0; i < navigatorAdapter.getCount(); i++) {
            fragments.add(VoiceChangeFragment.newInstance(String.valueOf(i)));
        }
        // An offscreen limit equal to the page count keeps every page alive, so switching tabs
        // does not recreate the fragments.
        viewPager.setOffscreenPageLimit(navigatorAdapter.getCount());
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The page listener only fires on changes, so the volume panel's visibility is set once
        // here for the starting page.
        showPage(viewPager.getCurrentItem());
    }

    @Override
    protected void onSetListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    @Override
    protected void onRequestData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mixingController.play();
    }

    @Override
    protected void onPause() {
        mixingController.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mixingController.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            // Back and a tap on the blank area close without a result, so the preview screen keeps
            // its earlier publish_bean.
            case R.id.view_blank:
                finish();
                break;
            case R.id.btn_finish:
                Intent intent = new Intent();
                // The result carries the controller's serialization, not the incoming publishBean
                // object.
                intent.putExtra("publish_bean", mixingController.serialization());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Overriding finish gives every close path the slide-down exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    /**
     * 音量页显示音量调节，其余页为调音效果
     */
    private void showPage(int position) {
        // Only PAGE_VOLUME shows the panel. INVISIBLE keeps its layout space, so the pages do not
        // shift when it toggles.
        volumeLayout.setVisibility(position == PAGE_VOLUME ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The adapter only serves the prebuilt list, so its count follows the fragments that were
     * created.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
