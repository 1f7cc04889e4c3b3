/*
 * Robolectric tests for the message screens opened from one's own page, and for music, effect and
 * essay search. newsFrom seeds the message data: member A publishes a creak, another member
 * follows A, likes the creak and comments on it, and then A is logged back in. The message tests
 * follow MessageActivity's group rows into each list screen. They share creakId with openLink to
 * check the creak links those screens start. The search tests type into a box and wait for the
 * list to switch between a tips adapter and a results adapter, and they check the search history
 * that each screen keeps.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.SinglePlayActivity;
import com.ixrorel.app.activities.message.CommentMessageActivity;
import com.ixrorel.app.activities.message.FansMessageActivity;
import com.ixrorel.app.activities.message.MessageActivity;
import com.ixrorel.app.activities.message.PraiseMessageActivity;
import com.ixrorel.app.activities.message.SystemMessageActivity;
import com.ixrorel.app.activities.record.ChangeMusicActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.EssaySearchActivity;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetMessageNumberTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.app.network.SendCommentTask;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.recycler.BasicAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.ixrorel.app.CommentsTest.feedItem;
import static com.ixrorel.app.MainScreenTest.listenToPlayer;
import static com.ixrorel.app.SettingsTest.follow;
import static com.ixrorel.app.SettingsTest.ownPage;
import static com.ixrorel.app.SettingsTest.row;
import static com.ixrorel.app.SettingsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from one's own page; music, effect and essay search with tips and history. */
public class MessagesSearchTest extends AppTest {

    /**
     * Set by newsFrom and read by openLink and the feed-row checks. JUnit builds a new instance
     * for each test, so no value carries over between tests.
     */
    private String creakId;

    /** A (logged in at the end) gets a follow, a like and a comment from B; returns B. */
    private MemberBean newsFromAnother() {
        return newsFrom(AppTest::newMember);
    }

    /** Like newsFromAnother, with the other account made by the given step. */
    private MemberBean newsFrom(java.util.function.Supplier<MemberBean> other) {
        // A publishes with full URLs that point to the local test server's port.
        MemberBean a = newMember();
        CreakPublishTask publish = new CreakPublishTask("0");
        publish.addParams("audioUrl", "http://127.0.0.1:" + SERVER.getPort() + "/files/creak/1.wav");
        publish.addParams("duration", "4000");
        publish.addParams("cover", "http://127.0.0.1:" + SERVER.getPort() + "/files/cover/creak-1.png");
        creakId = call(publish).data.getId();
        // The step must leave the other account as the current member, because the follow, like
        // and comment below all act as the current member.
        MemberBean b = other.get();
        // Each task must return result 1, so a failed seed stops the test here and not later on a
        // screen.
        assertEquals(1, call(new MakeFollowTask(a.getDisplayId())).result);
        assertEquals(1, call(new MakeLoveTask("70000", creakId, a.getDisplayId(), 0)).result);
        SendCommentTask comment = new SendCommentTask();
        comment.addParams("contentId", creakId);
        comment.addParams("content", "读得真好");
        comment.addParams("audioUrl", "http://127.0.0.1:" + SERVER.getPort() + "/files/creak/1.wav");
        assertEquals(1, call(comment).result);
        // A becomes current again so that the message screens show A's news.
        CurrentData.login(a);
        return b;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits until the list has at least one row, so callers can read row 0 right away.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void messageGroupsCountUnreadAndTheBadgeDropsWhenOneIsOpened() {
        MemberBean b = newsFromAnother();
        Activity page = ownPage();
        TextView badge = page.findViewById(R.id.tv_message_number);
        // Four unread: the system welcome, the follow, the like and the comment. Opening the fans
        // group below drops the badge to 3.
        waitUntil(() -> "4".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_message).performClick();
        MessageActivity groups = follow(page, MessageActivity.class);
        RecyclerView rv = list(groups);
        assertEquals(4, rv.getAdapter().getItemCount());
        // Group rows are ordered system, fans, praise, comment; row 1 is the fans group.
        View fans = row(rv, 1);
        assertEquals("新的粉丝", ((TextView) fans.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("1", ((TextView) fans.findViewById(R.id.tv_message_number)).getText().toString());
        fans.performClick();
        settle(100);
        assertEquals("3", badge.getText().toString());

        FansMessageActivity fan = follow(groups, FansMessageActivity.class);
        RecyclerView fansList = list(fan);
        TextView button = row(fansList, 0).findViewById(R.id.btn_follow);
        // The follow button's inner height, without its compound padding, must be at least the
        // text size.
        assertTrue("room for its text", button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom() >= button.getTextSize());
        button.performClick();
        BasicAdapter<?, ?> adapter = (BasicAdapter<?, ?>) fansList.getAdapter();
        // Following back is checked on the adapter's data, since the follow relation reaching 3
        // may not show in a view.
        waitUntil(() -> ((MessageDetailBean) adapter.getItem(0)).getAuthor().getFollowRelation() == 3);
        row(fansList, 0).findViewById(R.id.iv_avatar).performClick();
        // Tapping the avatar starts the user deep link carrying B's display id.
        assertEquals("ixrorel://app/user?uid=" + b.getDisplayId(), shadowOf(fan).getNextStartedActivity().getDataString());
    }

    /** A follow, a like and a comment from an account with no picture (a third-party sign-in without one) list by name. */
    @Test
    public void newsFromAnAccountWithoutAPictureIsListed() {
        newsFrom(() -> {
            // The third-party account is logged in here so that it is the member doing the follow,
            // like and comment.
            MemberBean third = call(AccountsTest.thirdAccount()).data;
            CurrentData.login(third);
            return third;
        });
        Activity page = ownPage();
        page.findViewById(R.id.btn_message).performClick();
        MessageActivity groups = follow(page, MessageActivity.class);
        RecyclerView rv = list(groups);
        List<Class<? extends Activity>> screens = Arrays.asList(FansMessageActivity.class, PraiseMessageActivity.class, CommentMessageActivity.class);
        // Groups 1 to 3 map, in order, to the three screens in the list above through
        // screens.get(group - 1).
        for (int group = 1; group <= 3; group++) {
            row(rv, group).performClick();
            Activity news = follow(groups, screens.get(group - 1));
            assertNotNull(withText(row(list(news), 0), "第三方"));
        }
    }

    @Test
    public void systemPraiseAndCommentListsShowTheNewsAndOpenTheCreak() {
        MemberBean b = newsFromAnother();
        Activity page = ownPage();
        page.findViewById(R.id.btn_message).performClick();
        MessageActivity groups = follow(page, MessageActivity.class);
        RecyclerView rv = list(groups);

        // Row 0 is the system group; its first message is the welcome text.
        row(rv, 0).performClick();
        SystemMessageActivity system = follow(groups, SystemMessageActivity.class);
        assertTrue(((TextView) row(list(system), 0).findViewById(R.id.tv_text)).getText().toString().startsWith("欢迎你"));

        row(rv, 2).performClick();
        PraiseMessageActivity praise = follow(groups, PraiseMessageActivity.class);
        View liked = row(list(praise), 0);
        assertEquals(b.getNickname(), ((TextView) liked.findViewById(R.id.tv_name)).getText().toString());
        // Fake playback must be in place before SinglePlayActivity builds its player.
        CommentsTest.holdPlaybackOnItsCreak();
        MainScreenTest.Player player = listenToPlayer();
        // Counts the items already heard, so that only a new list handed to the player counts.
        int heard = player.items.size();
        liked.findViewById(R.id.iv_cover).performClick();
        // Waits until the single-play screen shows the creak as a feed row.
        feedItem(openLink(praise), creakId);
        // the screen hands the service a list of just this creak and plays it
        waitUntil(() -> player.items.size() > heard && player.index == 0 && player.playWhenReady);

        row(rv, 3).performClick();
        CommentMessageActivity comments = follow(groups, CommentMessageActivity.class);
        View said = row(list(comments), 0);
        assertEquals("读得真好", ((TextView) said.findViewById(R.id.content_tv)).getText().toString());
        said.findViewById(R.id.user_avatar_iv).performClick();
        assertEquals("ixrorel://app/user?uid=" + b.getDisplayId(), shadowOf(comments).getNextStartedActivity().getDataString());
        // Tapping the comment's background image also opens the creak's single-play link.
        said.findViewById(R.id.iv_bg).performClick();
        feedItem(openLink(comments), creakId);
        said.findViewById(R.id.constraintLayout).performClick();   // the comment's voice plays until the screen goes
        leavingStopsTheVoice(comments, ReflectionHelpers.getField(comments, "mVoiceController"));
        // This test opened the system, praise and comment groups, so only the fans group is left
        // unread, giving 1.
        assertEquals(1, (int) call(new GetMessageNumberTask()).data.get("all"));   // only the unopened fans list
    }

    @Test
    public void aLinkToACreakThatIsGoneSaysSoAndCloses() {
        // A link with creakId=0 names no creak, so the screen shows a toast and finishes by
        // itself.
        Activity single = Robolectric.buildActivity(SinglePlayActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixrorel://app/creaksingle?creakId=0"))).setup().get();
        waitUntil(single::isFinishing);
        assertEquals("作品不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    /** The screen that the creak link just started resolves to, as Android finds it in the manifest. */
    private Activity openLink(Activity from) {
        Intent link = shadowOf(from).getNextStartedActivity();
        assertEquals("ixrorel://app/creaksingle?creakId=" + creakId, link.getDataString());
        // resolveActivity checks that the manifest's intent filter maps the link to
        // SinglePlayActivity.
        assertEquals(SinglePlayActivity.class.getName(), link.resolveActivity(from.getPackageManager()).getClassName());
        return Robolectric.buildActivity(SinglePlayActivity.class, link).setup().get();
    }

    @Test
    public void musicSearchShowsTipsAndResultsAndKeepsItsOwnHistory() {
        // musictype 1 opens music search; musictype 2 below opens effect search with a history of
        // its own.
        ChangeMusicActivity music = Robolectric.buildActivity(ChangeMusicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChangeMusicActivity.class).putExtra("musictype", 1)).setup().get();
        EditText box = music.findViewById(R.id.edit_search);
        box.requestFocus();   // tapping the box (Robolectric keeps the activity's focus apart)
        shadowOf(music).setCurrentFocus(box);
        View search = music.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        RecyclerView found = search.findViewById(R.id.recyclerview), history = search.findViewById(R.id.flex_layout);
        box.setText("晨");
        // Typing alone shows one tip, in the adapter that lists tips.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertNotNull(withText(row(found, 0), "晨光"));
        // The search action swaps in MusicAdapter with the results and stores "晨" as one history
        // entry.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> found.getAdapter() instanceof com.ixrorel.app.adapter.MusicAdapter && found.getAdapter().getItemCount() == 1);
        waitUntil(() -> history.getAdapter().getItemCount() == 1);
        box.setText("午");
        // New text brings the tips adapter back, so the history click below has to swap in results
        // again.
        waitUntil(() -> found.getAdapter() instanceof com.ixrorel.app.adapter.SearchTipsAdapter);
        row(history, 0).performClick();   // searching "晨" again from the history
        waitUntil(() -> found.getAdapter() instanceof com.ixrorel.app.adapter.MusicAdapter);
        assertNotNull(withText(row(found, 0), "晨光"));

        ChangeMusicActivity effect = Robolectric.buildActivity(ChangeMusicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChangeMusicActivity.class).putExtra("musictype", 2)).setup().get();
        View effectSearch = effect.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        settle(300);
        // The effect search shows no history, since "晨" was stored only under music; the settle
        // gives its history time to load first.
        assertEquals(0, ((RecyclerView) effectSearch.findViewById(R.id.flex_layout)).getAdapter().getItemCount());

        // Clearing empties the music history list.
        search.findViewById(R.id.tv_clear_all).performClick();
        waitUntil(() -> history.getAdapter().getItemCount() == 0);
    }

    @Test
    public void essaySearchFromTheMarketShowsTipsResultsAndHistory() {
        newMember();
        // The essay history is reset to an empty JSON array, so the check at the end sees only
        // this search.
        SystemDefaults.getInstance().setValue("search_essay_history", "[]");
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.btn_record).performClick();
        EssayMarketActivity market = follow(index, EssayMarketActivity.class);
        market.findViewById(R.id.search_btn).performClick();
        EssaySearchActivity search = follow(market, EssaySearchActivity.class);
        Fragment tipsFragment = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView tips = tipsFragment.getView().findViewById(R.id.list_view);
        EditText box = search.findViewById(R.id.edit_search);
        box.setText("春");
        waitUntil(() -> tips.getAdapter().getItemCount() == 1);
        assertNotNull(withText(row(tips, 0), "春天"));
        // Enter is sent to the activity, not to the box, and starts the search for the typed text.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView essays = search.findViewById(R.id.list_view);
        waitUntil(() -> essays.getVisibility() == View.VISIBLE && essays.getAdapter().getItemCount() >= 1);
        // The history is stored as a JSON array of search terms.
        assertEquals("[\"春\"]", SystemDefaults.getInstance().getValue("search_essay_history", ""));
    }
}
