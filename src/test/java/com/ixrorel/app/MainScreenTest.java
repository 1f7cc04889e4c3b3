/*
 * Drives the launcher screen end to end under Robolectric: each test reads expected data through
 * the app's own network tasks, starts IndexActivity, and works it with synthesized touches, clicks
 * and media key events. Static helpers find the page on screen as the pager child whose left edge
 * equals the pager's scroll offset, then the creak list inside it and the snapped row of that
 * list. Playback is observed by binding PlayerService and registering a callback that records item
 * and play-state events. Time moves only when pass or settle idles the main looper, so each action
 * is followed by a wait before its effect is checked.
 */
package com.ixrorel.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.CreakSortBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetCreakListForFollowTask;
import com.ixrorel.app.network.GetCreakListForRankingTask;
import com.ixrorel.app.network.GetCreakListForSortTask;
import com.ixrorel.app.network.GetCreakSortTask;
import com.ixrorel.app.network.GetCreaksForRecommendTask;
import com.ixrorel.app.network.GetGodCommentTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.app.network.SendCommentTask;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.app.network.user.GetFollowsTask;
import com.ixrorel.app.server.CheckVersionService;
import com.ixrorel.app.server.HeadsetReceiver;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.ixrorel.IPlayerCallback;
import com.ixrorel.ixrorel.IPlayerServer;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and playback: each test starts the launcher IndexActivity as Android does and works it as a
 * user would, against the server stand-in.
 */
public class MainScreenTest extends AppTest {

    /** The start lists the server's categories as looping pages and in the drawer. */
    @Test
    public void startShowsTheCategoriesAsPagesAndInTheDrawer() {
        List<String> names = new ArrayList<>();
        // Names in server order; the drawer must list them in the same order.
        for (CreakSortBean sort : call(new GetCreakSortTask()).data.getList()) names.add(sort.getName());

        IndexActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.index_view_pager);
        // One extra page at each end lets the pages loop, so 4 categories give 6 pages.
        assertEquals(names.size() + 2, pager.getAdapter().getCount());
        activity.findViewById(R.id.btn_sort).performClick();
        RecyclerView sorts = activity.findViewById(R.id.index_sort_list);
        assertEquals(names.size(), sorts.getAdapter().getItemCount());
        assertEquals(names.get(0), ((TextView) sorts.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        // The first category starts selected in the drawer.
        assertTrue(sorts.getChildAt(0).findViewById(R.id.title_tv).isSelected());
    }

    /** The recommended feed plays its snapped creak; a swipe plays the next, a tap pauses and resumes. */
    @Test
    public void recommendedFeedPlaysTheSnappedCreakSwipeNextTapPauses() {
        // Fetched before the screen starts, so both sides compare the same server data.
        List<String> server = serverIds(new GetCreaksForRecommendTask(true));
        Player player = listenToPlayer();
        IndexActivity activity = start();
        assertEquals(server, shownIds(activity));
        waitUntil(() -> player.index == 0 && player.playWhenReady);

        // Dragging up from y 400 to 60 moves the list one creak on, and the player must follow to
        // index 1.
        drag(list(activity), 400, 60);
        waitUntil(() -> player.index == 1);
        // The snapped row's adapter position maps it back to the server order.
        assertEquals(server.get(1), shownIds(activity).get(((RecyclerView.LayoutParams) current(activity).getLayoutParams()).getViewAdapterPosition()));

        View page = current(activity);
        // singleTap waits out the double-tap window, so this tap toggles play and pause instead of
        // starting a double-tap like.
        singleTap(page);
        assertFalse(player.playWhenReady);
        assertEquals(View.VISIBLE, page.findViewById(R.id.icon_play_pause).getVisibility());
        singleTap(page);
        assertTrue(player.playWhenReady);
        assertEquals(View.GONE, page.findViewById(R.id.icon_play_pause).getVisibility());
    }

    /** The service stays on the creak it was asked to play (its playWhenReady and item events are what the tests read). */
    @Before
    public void holdPlaybackOnItsCreak() {
        CommentsTest.holdPlaybackOnItsCreak();
    }

    /** ExoPlayer keeps the decoders it found in a static cache: later tests find the host as it is. */
    @After
    public void releasePlayback() {
        // The barrage test switches the play-time error off, so it is switched back here before
        // the next test.
        ShadowAudioTrack.enableIllegalStateOnPlay(false);
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Pulling down reloads the first page; swiping on loads the next pages, and loading stops at the end. */
    @Test
    public void pullToRefreshBringsNewCreaksAndLoadMoreTheNextPages() {
        newMember();
        IndexActivity activity = start();
        // Twenty new creaks put new entries at the head of the feed, so the list already on screen
        // no longer matches the server's first page until it is refreshed.
        for (int i = 0; i < 20; i++) publish((CreakBean) item(activity, 0), 5);
        GetCreaksForRecommendTask feed = new GetCreaksForRecommendTask(true);
        feed.addParams("page", "1");
        ResponseDataBean<CreakBean> firstPage = call(feed).data;
        // The feed's full count across all pages bounds both the swipes and the final size.
        int total = firstPage.getTotal();

        // A drag down from y 60 to 460 is the pull-to-refresh gesture.
        drag(list(activity), 60, 460);
        waitUntil(() -> shownIds(activity).size() >= 20 && shownIds(activity).get(0).equals(firstPage.getList().get(0).getId()));
        for (int i = 0; i < 20; i++) assertEquals(firstPage.getList().get(i).getId(), shownIds(activity).get(i));
        // One swipe per creak is more than enough to reach the end and load every page on the way.
        for (int i = 0; i < total; i++) drag(list(activity), 400, 60);
        waitUntil(() -> shownIds(activity).size() == total);
        pass(1000);
        // When all total creaks are shown, an item count equal to total means no loading row was
        // appended.
        assertEquals("no loading row once the feed has no more", total, list(activity).getAdapter().getItemCount());
    }

    /** The ranking and a category page list their feeds, and the page picked plays. */
    @Test
    public void categoryAndRankingPagesListTheirFeeds() {
        List<String> ranking = serverIds(new GetCreakListForRankingTask(true));
        GetCreakListForSortTask poems = new GetCreakListForSortTask(true);
        poems.addParams("categoryId", "1");
        List<String> poemIds = serverIds(poems);
        Player player = listenToPlayer();
        IndexActivity activity = start();

        pickCategory(activity, "排行");
        waitUntil(() -> ranking.equals(shownIds(activity)));
        pickCategory(activity, "诗词");
        // A category page loads its own feed, and the page picked then plays from its first creak.
        waitUntil(() -> poemIds.equals(shownIds(activity)));
        waitUntil(() -> player.index == 0 && player.playWhenReady);
    }

    /** Logged out, the follow page asks to log in; after logging in it lists the followed users' creaks. */
    @Test
    public void followPageAsksToLogInAndShowsTheFollowedCreaksAfterIt() {
        IndexActivity activity = start();
        pickCategory(activity, "关注");
        // The no-login panel appears only while no one is logged in.
        waitUntil(() -> view(activity, R.id.ll_no_login) != null);

        view(activity, R.id.bt_login).performClick();
        logInOnTheLoginScreen(activity);

        List<String> followed = serverIds(new GetCreakListForFollowTask(true));
        assertFalse(followed.isEmpty());
        waitUntil(() -> followed.equals(shownIds(activity)));
        assertNull(view(activity, R.id.ll_no_login));
    }

    /** The login screen the activity opened last, used as a seed user would (月下听风, with a password). */
    private static void logInOnTheLoginScreen(IndexActivity activity) {
        // The login screen was started for a result; its intent is replayed into a real
        // LoginActivity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Switches to password login before the phone and code fields are filled.
        login.findViewById(R.id.btn_go_login_by_pwd).performClick();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_code)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login is complete once the login screen finishes itself.
        waitUntil(login::isFinishing);
    }

    /**
     * From a logged-out feed: a like asks to log in; after it the feed comes again from its first creak as
     * the user has it (liked), and the like can be taken back.
     */
    @Test
    public void afterLoggingInFromALikeTheFeedShowsTheUsersLikes() {
        logIn("13800000001");
        CreakBean first = (CreakBean) firstOnServer();
        // The first creak must already be liked on the server, so that after logging back in the
        // screen can show the like it did not have while logged out.
        if (!first.isLike()) assertEquals(1, call(new MakeLoveTask("70000", first.getId(), first.getUid(), 0)).result);
        CurrentData.logout();
        Player player = listenToPlayer();
        IndexActivity activity = start();
        // Moving to the second creak shows that logging in brings the feed back to its first
        // creak.
        drag(list(activity), 400, 60);
        current(activity).findViewById(R.id.btn_like).performClick();
        logInOnTheLoginScreen(activity);

        // After login the feed reloads from the top: the first creak shows as liked and plays at
        // index 0.
        waitUntil(() -> current(activity).findViewById(R.id.btn_like).isSelected() && player.index == 0);
        assertEquals(first.getId(), shownIds(activity).get(((RecyclerView.LayoutParams) current(activity).getLayoutParams()).getViewAdapterPosition()));
        TextView like = current(activity).findViewById(R.id.btn_like);
        like.performClick();
        // The button is disabled while the request runs; enabled again means the server answered.
        waitUntil(() -> !like.isSelected() && like.isEnabled());
        assertFalse(((CreakBean) firstOnServer()).isLike());
    }

    /** An empty follow feed recommends users; "follow all" follows the picked ones and fills the feed. */
    @Test
    public void emptyFollowFeedRecommendsUsersAndFollowAllFillsIt() {
        // A fresh member follows no one, so the follow page offers users instead of creaks.
        newMember();
        IndexActivity activity = start();
        pickCategory(activity, "关注");
        waitUntil(() -> view(activity, R.id.recylcerview_r) != null && ((RecyclerView) view(activity, R.id.recylcerview_r)).getChildCount() > 0);
        RecyclerView users = (RecyclerView) view(activity, R.id.recylcerview_r);
        String name = "月下听风"; // a seed user with a creak
        // Clicking a row picks that user for the follow-all button.
        for (int i = 0; i < users.getChildCount(); i++)
            if (name.contentEquals(((TextView) users.getChildAt(i).findViewById(R.id.tv_name)).getText()))
                users.getChildAt(i).performClick();
        view(activity, R.id.bt_follow_all).performClick();

        waitUntil(() -> !shownIds(activity).isEmpty());
        // The recommendation panel is gone once the feed has creaks.
        assertNull(view(activity, R.id.fl_recommend));
        List<String> follows = new ArrayList<>();
        GetFollowsTask task = new GetFollowsTask(true);
        for (UserBean u : call(task).data.getList()) follows.add(u.getNickname());
        // Only the picked user is followed, nobody else from the list.
        assertEquals(java.util.Collections.singletonList(name), follows);
        assertEquals(serverIds(new GetCreakListForFollowTask(true)), shownIds(activity));
    }

    /** The like button likes and unlikes, a double tap likes; the count and the server follow. */
    @Test
    public void likeUnlikeAndDoubleTapLike() {
        newMember();
        IndexActivity activity = start();
        View page = current(activity);
        TextView like = page.findViewById(R.id.btn_like);
        // The like count is read from the button's own text.
        int before = Integer.parseInt(like.getText().toString());

        like.performClick();
        // Both the new count and a re-enabled button are needed, because the count can change
        // before the request ends.
        waitUntil(() -> like.getText().toString().equals(String.valueOf(before + 1)) && like.isEnabled());
        assertTrue(like.isSelected());
        assertTrue(((CreakBean) firstOnServer()).isLike());
        assertEquals(before + 1, ((CreakBean) firstOnServer()).getLikeCount());

        like.performClick();
        waitUntil(() -> like.getText().toString().equals(String.valueOf(before)) && like.isEnabled());
        assertFalse(((CreakBean) firstOnServer()).isLike());

        // Two taps with no wait between them fall inside the double-tap window, which likes the
        // creak.
        tap(page);
        tap(page);
        waitUntil(() -> like.getText().toString().equals(String.valueOf(before + 1)));
        assertTrue(((CreakBean) firstOnServer()).isLike());
    }

    /** The follow button under the avatar follows the author. */
    @Test
    public void followTheAuthorFromTheFeed() {
        newMember();
        IndexActivity activity = start();
        View page = current(activity);
        String author = ((CreakBean) item(activity, 0)).getUid();
        View follow = page.findViewById(R.id.btn_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // The follow request gets time to run before the server's follow list is polled.
        pass(3000);
        waitUntil(() -> followsOnServer().contains(author));
        // The button is hidden as INVISIBLE, keeping its room in the layout, not removed as GONE.
        assertEquals(View.INVISIBLE, follow.getVisibility());
    }

    /**
     * As its creak plays, the hot comment pops up on its page and the creak's comments cross it as a barrage.
     * Here the audio output plays (its head follows what is written) and the service repeats the one creak, so the
     * player reports real progress.
     */
    @Test
    public void hotCommentAndBarrageOfThePlayingCreak() throws Exception {
        List<String> creaks = serverIds(new GetCreaksForRecommendTask(true));
        String first = hotComment(creaks.get(0)), second = hotComment(creaks.get(1));
        // Lets the audio output play so the player reports progress; the after-test method turns
        // this back.
        ShadowAudioTrack.enableIllegalStateOnPlay(false);
        // Repeating one creak keeps playback running, so the progress the barrage needs keeps
        // rising.
        listenToPlayer().service.setRepeatMode(com.google.android.exoplayer2.Player.REPEAT_MODE_ONE);

        IndexActivity activity = start();
        DanmakuView danmaku = current(activity).findViewById(R.id.danmu);
        // The barrage of the first creak already draws its hot comment before any swipe.
        waitUntil(() -> drawnTexts(danmaku).contains(first)); // the creak shown at start, before any swipe
        drag(list(activity), 400, 60);
        View widget = current(activity).findViewById(R.id.index_god_comment_widget);
        // Right after the swipe the hot comment widget is hidden; it appears only once the comment
        // arrives.
        assertFalse(widget.isShown());
        waitUntil(widget::isShown);
        assertEquals(second, ((TextView) widget.findViewById(R.id.content_tv)).getText().toString());
        assertFalse("a text comment has no voice length", widget.findViewById(R.id.duration_tv).isShown());
        DanmakuView swiped = current(activity).findViewById(R.id.danmu);
        // The barrage draws nothing until it is prepared and its clock has started.
        waitUntil(() -> swiped.isPrepared() && swiped.getCurrentTime() > 0);
        waitUntil(() -> drawnTexts(swiped).contains(second));
    }

    /** A hot comment that comes back (2 s) after the feed moved on stays off the creak shown then. */
    @Test
    public void aLateHotCommentStaysOffTheNextCreak() {
        newMember();
        // The new creak has no comments and takes the feed's first place, so the commented one
        // moves to index 1.
        publish((CreakBean) firstOnServer(), 5); // the feed starts with a creak without comments
        String late = hotComment(serverIds(new GetCreaksForRecommendTask(true)).get(1));
        IndexActivity activity = start();
        drag(list(activity), 400, 60); // to the commented creak, whose hot comment is asked for
        drag(list(activity), 60, 400); // and back before it comes
        // Runs well past the 2 s the late answer takes, so it has surely arrived by the check.
        settle(3000);
        assertFalse(late.contentEquals(((TextView) current(activity).findViewById(R.id.content_tv)).getText()));
    }

    /** A liked comment of a new member on a creak; answers the creak's hot comment as the server now has it. */
    private static String hotComment(String creak) {
        // Each call logs in a new member, who then writes the comment and likes it.
        MemberBean me = newMember();
        SendCommentTask send = new SendCommentTask();
        send.addParams("contentId", creak);
        send.addParams("businessId", "60000");
        send.addParams("content", "热评" + me.getDisplayId());
        send.addParams("viewTime", "0");
        CommentBean comment = call(send).data;
        // The like must succeed, with result 1, before the hot comment is read back.
        assertEquals(1, call(new MakeLoveTask("70001", String.valueOf(comment.getCommentId()), me.getDisplayId(), 0)).result);
        // The server's answer is returned, not this comment's text, since the hot comment is
        // whatever the server now picks.
        return call(new GetGodCommentTask(creak)).data.getContent();
    }

    /** The texts a view draws on screen now. */
    private static List<String> drawnTexts(View view) {
        // The view is drawn into an offscreen bitmap of its own size; Robolectric's canvas shadow
        // records each drawn text, read back in order. The view must already be laid out, since a
        // zero size makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    /** "我的" opens login or the personal center, "录制" the essay market and from it recording. */
    @Test
    public void screenOpensPersonalCenterAndRecording() {
        IndexActivity activity = start();
        activity.findViewById(R.id.btn_mine).performClick();
        // While logged out, the mine button opens login.
        assertEquals(LoginActivity.class.getName(), lastStarted(activity).getComponent().getClassName());

        newMember();
        activity.findViewById(R.id.btn_mine).performClick();
        Intent mine = lastStarted(activity);
        assertEquals(PersonalCenterActivity.class.getName(), mine.getComponent().getClassName());
        // Setting up the personal center checks that it starts from the intent it was given.
        Robolectric.buildActivity(PersonalCenterActivity.class, mine).setup();

        activity.findViewById(R.id.btn_record).performClick();
        Intent market = lastStarted(activity);
        EssayMarketActivity essays = Robolectric.buildActivity(EssayMarketActivity.class, market).setup().get();
        RecyclerView essayList = essays.findViewById(R.id.list_view);
        // Waits for more than two rows, then scrolls position 1 into view so that it has a view
        // holder to click.
        waitUntil(() -> essayList.getAdapter().getItemCount() > 2);
        essayList.scrollToPosition(1);
        pass(100);
        essayList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent record = lastStarted(essays);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The record screen receives the chosen text as an extra.
        assertNotNull(record.getStringExtra("text"));
    }

    /** Headset buttons and a ringing phone pause, skip and resume the player. */
    @Test
    public void headsetButtonsAndPhoneCallsReachThePlayer() {
        Player player = listenToPlayer();
        IndexActivity activity = start();
        drag(list(activity), 400, 60);
        // Playing at index 1 gives the next key room to move to index 2.
        waitUntil(() -> player.index == 1 && player.playWhenReady);
        Application app = RuntimeEnvironment.getApplication();

        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitUntil(() -> !player.playWhenReady);
        assertEquals(View.VISIBLE, current(activity).findViewById(R.id.icon_play_pause).getVisibility());
        // The next key skips while paused, and the play key then resumes.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitUntil(() -> player.index == 2);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitUntil(() -> player.playWhenReady);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone pauses and going back to idle resumes, with no key or tap involved.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitUntil(() -> !player.playWhenReady);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitUntil(() -> player.playWhenReady);
    }

    /** The first start runs the novice guide and starts the version check. */
    @Test
    public void screenRunsTheNoviceGuideAndStartsTheVersionCheck() {
        // the first start after installing: the stored settings outlive a test in the sandbox, so say so
        SystemDefaults.getInstance().setValue("NOVIEC_KEY", true);
        IndexActivity activity = start();
        List<String> services = new ArrayList<>();
        // Drains every service started so far, not only the last one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            services.add(i.getComponent().getClassName());
        assertTrue(services.contains(CheckVersionService.class.getName()));
        TextView tip = activity.findViewById(R.id.tv_novice_tip);
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("上滑切换下一个作品", tip.getText().toString());
        tip.performClick();
        // A tap on the tip hides it.
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** What PlayerService tells a bound screen. */
    protected static final class Player extends IPlayerCallback.Stub {
        /**
         * Set once the binding connects; listenToPlayer returns only after that.
         */
        IPlayerServer service;
        /**
         * Stays at -1 until the first item event, which tells "no item yet" apart from index 0.
         */
        volatile int index = -1;
        /**
         * Written by the callbacks and read by the tests' wait conditions.
         */
        volatile boolean playWhenReady;
        /**
         * Every item change in order, repeats included, so a replay of one index shows twice.
         */
        final List<Integer> items = new ArrayList<>();
        final List<Integer> removed = new ArrayList<>();

        /**
         * The latest index is kept and the history is appended together.
         */
        @Override public void onPlayItemChanged(int playIndex, int repeatMode) { index = playIndex; items.add(playIndex); }
        @Override public void onPlayProgressChanged(int playIndex, long position) { }
        @Override public void onCreakRemoved(int playIndex, int removeType) { removed.add(playIndex); }
        @Override public void onPlayWhenReadyChanged(int playIndex, boolean play, boolean isUser) { playWhenReady = play; }
        @Override public void onPlayNBComment(int playIndex) { }
    }

    /** Binds PlayerService as another screen would and listens to it. */
    protected static Player listenToPlayer() {
        Player player = new Player();
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, PlayerService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                player.service = IPlayerServer.Stub.asInterface(binder);
                // A failed registration fails the test at once instead of leaving every later wait
                // to time out.
                try { player.service.addPlayerCallback(player); } catch (Exception e) { throw new AssertionError(e); }
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, 0);
        // Callers can use service right away, since this returns only after the connection has
        // arrived.
        waitUntil(() -> player.service != null);
        return player;
    }

    /** The launcher as Android starts it, once its first page lists creaks. */
    protected static IndexActivity start() {
        // setup runs the activity through create, start and resume and makes it visible.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Returns only once the first feed page has rows on screen.
        waitUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);
        return activity;
    }


    /** The first creak of the recommended feed as the server now has it. */
    protected static Object firstOnServer() {
        GetCreaksForRecommendTask task = new GetCreaksForRecommendTask(true);
        task.addParams("page", "1");
        // A fresh request on each call, so changes made since (likes, new creaks) show up.
        return call(task).data.getList().get(0);
    }

    /** The display ids the logged-in user follows, as the server has them. */
    protected static List<String> followsOnServer() {
        List<String> ids = new ArrayList<>();
        for (UserBean u : call(new GetFollowsTask(true)).data.getList()) ids.add(u.getDisplayId());
        return ids;
    }

    /** A creak of the logged-in user, made through the app's publish task. */
    protected static void publish(CreakBean like, long textId) {
        CreakPublishTask task = new CreakPublishTask("t");
        // Audio and cover come from an existing creak, so the new one points at files the server
        // already has.
        task.addParams("audioUrl", like.getAudioUrl());
        task.addParams("cover", like.getCovers().getB());
        task.addParams("lyricText", "[]");
        task.addParams("textId", String.valueOf(textId));
        // An empty lyric list and a 3000 ms duration; the text id is passed as given.
        task.addParams("duration", "3000");
        assertEquals(1, call(task).result);
    }

    /** An item of the visible page's list. */
    protected static Object item(IndexActivity activity, int position) {
        // The position indexes the adapter's data, not the rows on screen.
        return ((com.ixrorel.basic.recycler.BasicAdapter<?, ?>) list(activity).getAdapter()).getItem(position);
    }

    /** A view of the page on screen, if it is shown. */
    protected static View view(IndexActivity activity, int id) {
        ViewPager pager = activity.findViewById(R.id.index_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the scroll, e.g. page 2 at
            // left 2 × width when the scroll is 2 × width; during a scroll no child matches and
            // the answer is null.
            if (page.getLeft() == pager.getScrollX()) return findShown(page, id);
        }
        return null;
    }

    /** The creak list of the page on screen. */
    protected static RecyclerView list(IndexActivity activity) {
        return (RecyclerView) view(activity, R.id.creak_list_view);
    }

    private static View findShown(View v, int id) {
        // Hidden subtrees are skipped, so a view that exists but is not shown also gives null,
        // which callers read as "not there".
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findShown(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        return null;
    }

    /** The creak ids the visible page holds. */
    protected static List<String> shownIds(IndexActivity activity) {
        RecyclerView list = list(activity);
        List<String> ids = new ArrayList<>();
        // Empty until the page exists and its adapter holds items, so waits can poll this before
        // loading ends.
        if (list == null || ((com.ixrorel.basic.recycler.BasicAdapter<?, ?>) list.getAdapter()).getItems() == null) return ids;
        @SuppressWarnings("unchecked")
        List<CreakBean> items = ((com.ixrorel.basic.recycler.BasicAdapter<CreakBean, ?>) list.getAdapter()).getItems();
        for (CreakBean c : items) ids.add(c.getId());
        return ids;
    }

    /** The ids a feed task gets from the server. */
    protected static List<String> serverIds(BasicInternalTask<ResponseDataBean<CreakBean>> task) {
        // Always asks for page 1; the task passed in is changed and then sent.
        task.addParams("page", "1");
        List<String> ids = new ArrayList<>();
        for (CreakBean c : call(task).data.getList()) ids.add(c.getId());
        return ids;
    }

    /** The page of the creak on screen (the one the list snapped to). */
    protected static View current(IndexActivity activity) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The snapped row is the one whose top is 0; between rows the list has none and this
            // throws.
            if (child.getTop() == 0) return child;
        }
        throw new AssertionError("no page on screen");
    }

    /** A finger moving over a view, from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 16 ms apart, each a tenth of the way, then the lift at 176 ms where the last
        // move ended.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
        // A second of looper time lets the list snap and any load it started finish.
        pass(1000);
    }

    /** A finger tapping a view. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (100, 100), with no wait after, so a second tap can follow
        // within the double-tap window.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * A headset button pressed and let go: Android hands each key event to a new instance of the manifest's
     * media-button receiver (Robolectric delivers no broadcast to manifest receivers, so this does it).
     */
    protected static void press(int keyCode) {
        // A press is a down event and then an up event, each given to a new receiver as Android
        // would.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            new HeadsetReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    /** The activity started last from a screen. */
    protected static Intent lastStarted(android.app.Activity activity) {
        Intent last = null;
        // Drains the started queue and keeps the last, so earlier starts are used up; a second
        // call with nothing new returns null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** A tap that stays single: the next one comes after the double-tap time. */
    protected static void singleTap(View view) {
        tap(view);
        // 400 ms is longer than Android's 300 ms double-tap timeout, so the tap gets settled as
        // single.
        pass(400);
        settle(300);
    }

    /** Lets the screen's clock (animations, delayed taps) run on by the given time. */
    protected static void pass(long millis) {
        // Steps of 50 ms, rounding up: pass(120) idles at 0, 50 and 100, running 150 ms in all.
        for (long done = 0; done < millis; done += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        settle(100);
    }

    /** Opens the category drawer and picks a category by its name. */
    protected static void pickCategory(IndexActivity activity, String name) {
        activity.findViewById(R.id.btn_sort).performClick();
        RecyclerView sorts = activity.findViewById(R.id.index_sort_list);
        List<?> sortItems = ((com.ixrorel.basic.recycler.BasicAdapter<?, ?>) sorts.getAdapter()).getItems();
        for (int i = 0; i < sortItems.size(); i++)
            if (name.equals(((CreakSortBean) sortItems.get(i)).getName())) sorts.scrollToPosition(i);
        pass(100);
        for (int i = 0; i < sorts.getChildCount(); i++) {
            View item = sorts.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.title_tv)).getText())) {
                item.performClick();
                // The pager gets time to move to the page, which starts its load.
                pass(500);
                return;
            }
        }
        // Reached when no row shows the name, even after scrolling to it.
        throw new AssertionError("no category " + name);
    }
}
