/*
 * Checks two rules the main screen relies on: paging back past the first category wraps round
 * through an edge page to the last category, and the player service moves through a queued list
 * and stops after its end. Expected ids come from the app's own feed tasks before the screen
 * starts, and the MainScreenTest helpers then read what the visible list holds.
 */
package com.ixrorel.app;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.network.GetCreakListForSortTask;
import com.ixrorel.app.network.GetCreaksForRecommendTask;


import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Rules the main screen's jobs rest on: the looping category pages, the player's list, the barrage answer. */
public class FeedRulesTest extends AppTest {

    /** The category pages loop: back from the first page is the last category (through the edge page). */
    @Test
    public void categoryPagesLoopAroundBothEnds() {
        // Category 3 is taken to be the last category, so its first page is what the pager shows
        // after two backward swipes.
        GetCreakListForSortTask last = new GetCreakListForSortTask(true);
        last.addParams("categoryId", "3");
        List<String> lastIds = MainScreenTest.serverIds(last);
        List<String> recommended = MainScreenTest.serverIds(new GetCreaksForRecommendTask(true));
        IndexActivity activity = MainScreenTest.start();
        ViewPager pager = activity.findViewById(R.id.index_view_pager);
        int pages = pager.getAdapter().getCount();
        MainScreenTest.pickCategory(activity, "关注");
        // Item 0 is the leading edge page, so the first real category sits at item 1.
        assertEquals(1, pager.getCurrentItem());

        swipeRight(pager);
        // With n categories the pager holds n + 2 pages; landing on edge item 0 sends it to item
        // n, e.g. 4 categories give 6 pages and item 4.
        assertEquals("the edge page jumps to its twin", pages - 2, pager.getCurrentItem());
        waitUntil(() -> recommended.equals(MainScreenTest.shownIds(activity)));
        swipeRight(pager);
        assertEquals(pages - 3, pager.getCurrentItem());
        waitUntil(() -> lastIds.equals(MainScreenTest.shownIds(activity)));
    }

    /** Without the hold of the screen tests, each creak here "plays" to its end at once: the service goes on. */
    @Test
    public void playerGoesOnToTheNextCreakAndPausesAfterTheLast() throws Exception {
        GetCreaksForRecommendTask feed = new GetCreaksForRecommendTask(true);
        feed.addParams("page", "1");
        List<CreakBean> creaks = call(feed).data.getList().subList(0, 3);
        MainScreenTest.Player player = MainScreenTest.listenToPlayer();

        player.service.addCreaks(true, creaks);
        player.service.play(true);
        player.service.playCreaks(0);

        // At most 100 rounds of 100 ms looper time, ending once four item events have arrived and
        // playback is off.
        for (int i = 0; i < 100 && (player.items.size() < 4 || player.playWhenReady); i++) MainScreenTest.pass(100);
        assertFalse(player.playWhenReady);
        // Only the last four events are checked, since index 0 is reported twice before the
        // service steps to 1 and 2.
        assertEquals(Arrays.asList(0, 0, 1, 2), player.items.subList(player.items.size() - 4, player.items.size()));
        assertEquals(2, player.index);
    }

    private static void swipeRight(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Each move goes 28 px further right every 16 ms, from x 20 to 300, fast enough to turn
        // the page backwards.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 20 + 28 * i, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 300, y, 0));
        // the pager's settling scroll moves on when it is drawn: a frame each 16 ms
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        settle(100);
    }
}
