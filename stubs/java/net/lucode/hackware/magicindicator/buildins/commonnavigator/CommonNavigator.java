/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) CommonNavigator: a tab strip
 * that scrolls sideways, with the adapter's title views in a row and its indicator under them.
 * Titles fade between their colours while the pager scrolls; a tap does what the app's own click
 * listener on the title does (usually setCurrentItem on the pager).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scroller;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int currentIndex;
    private float lastScrollPosition;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator reads the titles' bounds when it draws, so it redraws after every layout.
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (indicator != null) {
                ((View) indicator).invalidate();
            }
        });
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scroller.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    /** Builds the titles and the indicator from the adapter, keeping the current tab. */
    private void rebuild() {
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator != null) {
            content.removeView((View) indicator);
            indicator = null;
        }
        int count = adapter == null ? 0 : adapter.getCount();
        List<View> titleViews = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            titleViews.add((View) title);
            // Titles always wrap their content here; the library's setAdjustMode(true) instead
            // shares the width equally among them, which this stub lacks.
            titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(getContext());
        }
        // Always added behind the titles here; the library has setIndicatorOnTop(true) to put it
        // in front, which this stub lacks.
        if (indicator != null) {
            // Under the titles, so a filled mark stays behind the text.
            content.addView((View) indicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The library hands the indicator a list of PositionData through
            // onPositionDataProvide; here it gets the title views themselves and reads their
            // bounds.
            indicator.onTitleViewsChanged(titleViews);
        }
        currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
        applySelection();
    }

    /**
     * The mark and the colours follow the scroll: the tab at position leaves by positionOffset and
     * the next one enters by as much; all others are left.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        if (count == 0) {
            return;
        }
        float scrollPosition = position + positionOffset;
        boolean leftToRight = scrollPosition >= lastScrollPosition;
        lastScrollPosition = scrollPosition;
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titles.get(i).onLeave(i, count, positionOffset, leftToRight);
            } else if (i == position + 1) {
                titles.get(i).onEnter(i, count, positionOffset, leftToRight);
            } else {
                titles.get(i).onLeave(i, count, 1f, leftToRight);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /** Makes index the current tab; if the pager is still moving, its scrolls draw the rest of the way. */
    public void onPageSelected(int index) {
        currentIndex = index;
        applySelection();
    }

    /** At rest, the current tab is marked again, whatever the last scroll step drew. */
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            applySelection();
        }
    }

    private void applySelection() {
        int count = titles.size();
        if (count == 0) {
            return;
        }
        lastScrollPosition = currentIndex;
        for (int i = 0; i < count; i++) {
            if (i == currentIndex) {
                titles.get(i).onEnter(i, count, 1f, true);
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onLeave(i, count, 1f, true);
                titles.get(i).onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(currentIndex);
        }
        // Brings the current title to the middle of the strip once it is laid out.
        final View current = (View) titles.get(currentIndex);
        post(() -> scroller.smoothScrollTo(current.getLeft() + current.getWidth() / 2 - scroller.getWidth() / 2, 0));
    }
}
