/*
 * Feeds a looping ViewPager with one fragment per CreakSortBean, choosing IndexFollowFragment for
 * sort type 2 and IndexFragment otherwise. getRealCount tells the loop base class how many real
 * pages exist, and getRealPosition folds a pager position back into that range. finishUpdate moves
 * the pager off the edge positions 0 and n+1 without animation, so the loop appears endless.
 * destroyItem keeps the pages around the current one instead of letting the base class remove
 * them.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.fragments.IndexFollowFragment;
import com.ixrorel.app.fragments.IndexFragment;
import com.ixrorel.app.listener.PlayCallback;
import com.ixrorel.app.view.LoopFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexViewPageAdapter extends LoopFragmentPagerAdapter {

    /**
     * Holds one fragment per sort, in the order given; addCreakSortBeans only appends to it.
     */
    private List<IndexFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    public IndexViewPageAdapter(ViewPager viewPager, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    protected int getRealCount() {
        return fragments.size();
    }

    public void addCreakSortBeans(List<CreakSortBean> creakSortBeans) {
        for (int i = 0; i < creakSortBeans.size(); i++) {
            if (creakSortBeans.get(i).getSortType() == 2) {
                // Each fragment also receives its index in the incoming list.
                fragments.add(IndexFollowFragment.newInstance(creakSortBeans.get(i), i));
            } else {
                fragments.add(IndexFragment.newInstance(creakSortBeans.get(i), i));
            }
        }
    }

    /**
     * Returns the fragment at that index itself, used as its PlayCallback.
     */
    public PlayCallback getPlayCallback(int position) {
        return fragments.get(position);
    }

    public int getRealPosition(int position) {
        if (fragments.size() == 0) {
            return 0;
        }
        // With 3 fragments, position 4 maps to 1; an empty list maps every position to 0, so no
        // modulo by zero happens.
        return position % fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        int currentItem = viewPager.getCurrentItem();

        // 如果当前索引大于adapter中实际页面数目，需要进行取模运算，得到实际页面编号
        if (currentItem >= getRealCount()) {
            int realItem = currentItem % getRealCount();
            // 当前页面的前一页或者下一页不能销毁
            if (realItem == position
                    || realItem == position + 1
                    || realItem == position - 1)
                return;

        }
        // 刚开始滑动的时候,currentItem 会出现0,1,2的情况,故需要对currentItem 进行特殊判断
        if (currentItem <= 2) {
            int p = position % getRealCount();
            if (p == currentItem
                    || p == currentItem + 1
                    || p == currentItem - 1) {
                return;
            }

        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (getRealCount() <= 0) {
            super.finishUpdate(container);
            return;
        }
        int currPostion = viewPager.getCurrentItem();
        // Position 0 stands for the last page, so with 3 fragments the pager jumps to 3 without
        // animation.
        if (currPostion == 0) {
            currPostion = fragments.size();
            //将当前位置切换为n
            viewPager.setCurrentItem(currPostion, false);
        }
        // Position n+1 stands for the first page, so with 3 fragments position 4 jumps back to 1.
        if (currPostion == fragments.size() + 1) {
            //将当前位置切换为1
            viewPager.setCurrentItem(1, false);
        }

        super.finishUpdate(container);
    }
}
