/*
 * Maps every adapter position onto a real page with position % n before handing it to
 * FragmentPagerAdapter, so the extra pages at each end reuse the real fragments.
 */
package com.ixrorel.app.view;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * 循环的 Fragment 页面适配器：在真实页面两端各多出一页（共 n + 2 页），
 * 页面位置按 position % n 对应到真实的 Fragment，子类在 finishUpdate 中把两端跳回中间。
 */
public abstract class LoopFragmentPagerAdapter extends FragmentPagerAdapter {

    public LoopFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 真实页面数
     */
    protected abstract int getRealCount();

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // No real pages gives a count of 0, so an empty adapter shows nothing; 3 real pages give 5
        // positions, 0 to 4.
        return realCount > 0 ? realCount + 2 : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getItem 和 getItemId 都用真实位置，同一个 Fragment 不会被创建两次
        return super.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 真实页面不超过两页时，两端的页面与中间的页面可能同时在屏，共用的 Fragment 保持 attach
        if (getRealCount() <= 2) {
            return;
        }
        super.destroyItem(container, position % getRealCount(), object);
    }
}
