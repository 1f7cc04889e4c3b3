/*
 * Stand-in for MagicIndicator's (net.lucode.hackware.magicindicator) ViewPagerHelper: makes the
 * tab strip follow a ViewPager.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Passes the pager's scrolls and page changes to the indicator and selects the pager's current
     * page. Binding the same pair again only selects again.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // The library's bind just adds a listener each call, removing none and selecting nothing;
        // this stub drops the old one and selects the current page.
        if (magicIndicator.boundPager != viewPager) {
            if (magicIndicator.boundPager != null) {
                magicIndicator.boundPager.removeOnPageChangeListener(magicIndicator.pagerListener);
            }
            magicIndicator.pagerListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            };
            viewPager.addOnPageChangeListener(magicIndicator.pagerListener);
            magicIndicator.boundPager = viewPager;
        }
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
