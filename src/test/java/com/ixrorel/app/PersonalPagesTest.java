/*
 * Drives the profile screen end to end in Robolectric. Each test creates members and works through
 * server tasks run with call, then opens PersonalCenterActivity the way a user would: from a
 * creak's avatar on the IndexActivity feed, or from the mine button. It polls with waitUntil until
 * the views, which load asynchronously, match what the server holds. Helpers at the end build
 * those entry paths and read the current tab's RecyclerView back as an ordered list of creak ids,
 * so assertions compare whole lists. Later server calls are expected to act for the member created
 * last.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.PersonPageFansActivity;
import com.ixrorel.app.activities.PersonPageFollowActivity;
import com.ixrorel.app.activities.SinglePlayActivity;
import com.ixrorel.app.activities.user.DuangSoundRecordActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.bean.UserDetailBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetBlacksTask;
import com.ixrorel.app.network.GetMessageNumberTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.app.network.user.GetFollowsTask;
import com.ixrorel.app.network.user.GetUserDetailTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.recycler.BasicAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.ixrorel.app.CommentsTest.clickAndFollow;
import static com.ixrorel.app.CommentsTest.clickText;
import static com.ixrorel.app.CommentsTest.feedItem;
import static com.ixrorel.app.CommentsTest.panel;
import static com.ixrorel.app.CommentsTest.publish;
import static com.ixrorel.app.CommentsTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal pages, reached from a creak's avatar on the feed or from "我的" on IndexActivity: the profile and its
 * tabs, full-screen play of a work, follow/report/block, the fans and following lists and the "duang" sound.
 */
public class PersonalPagesTest extends AppTest {

    @Before
    public void holdPlayback() {
        // Runs before every test so the playback setup shared with CommentsTest applies here as
        // well.
        CommentsTest.holdPlaybackOnItsCreak();
    }

    @Test
    public void avatarOpensTheAuthorsProfileWithTabsAndMineShowsTheUnreadBadge() {
        MemberBean author = newMember();
        CreakBean work = publish();
        // After this call, the 喜欢 tab checked below is expected to list id "1".
        call(new MakeLoveTask("70000", "1", "100001", 0L));
        // A second member is created so the follow below comes from someone other than the author,
        // giving the author exactly one follower.
        newMember();
        call(new MakeFollowTask(author.getDisplayId()));

        PersonalCenterActivity page = authorsPage(work);
        // The counter shows the number, then a newline, then its label, so startsWith("1\n")
        // matches exactly one follower and not 10 or 12.
        waitUntil(() -> text(page, R.id.name_tv).equals(author.getNickname()) && text(page, R.id.tv_num_followers).startsWith("1\n"));
        // On someone else's page the follow button shows and the message button stays hidden;
        // one's own page reverses this further down.
        assertTrue(page.findViewById(R.id.btn_follow).isShown());
        assertFalse(page.findViewById(R.id.btn_message).isShown());
        // Works is the pager's starting tab, and its list must hold only the author's single work.
        waitUntil(() -> ids(list(page)).equals(asList(work.getId())));
        // clickText finds the tab by its label, and list(page) then reads the newly selected tab.
        clickText(page.findViewById(R.id.magic_indicator), "喜欢 0");
        waitUntil(() -> ids(list(page)).contains("1"));

        // one's own page, from "我的": the unread badge (the new fan left a message)
        CurrentData.login(author);
        // The author logs in before the page is opened, so mine leads to the author's own profile
        // rather than the follower's.
        PersonalCenterActivity own = ownPage().get();
        waitUntil(() -> own.findViewById(R.id.tv_message_number).isShown());
        // The badge must show the server's "all" count for the logged-in author, compared as text.
        assertEquals(String.valueOf(call(new GetMessageNumberTask()).data.get("all")), text(own, R.id.tv_message_number));
        assertTrue(own.findViewById(R.id.btn_edit).isShown());
        assertFalse(own.findViewById(R.id.btn_follow).isShown());
    }


    @Test
    public void aWorkPlaysFullScreenOnItsOwnListAndADeletionComesBackToTheProfile() {
        newMember();
        CreakBean older = publish();
        CreakBean newer = publish();
        MainScreenTest.Player player = MainScreenTest.listenToPlayer();
        ActivityController<PersonalCenterActivity> center = ownPage();
        // Works are listed newest first, so newer is at position 0 and older at position 1.
        waitUntil(() -> ids(list(center.get())).equals(asList(newer.getId(), older.getId())));

        View tile = list(center.get()).findViewHolderForAdapterPosition(1).itemView;
        // The expected height is 160dp in pixels, for example 320 at density 2.0; a delta of 1
        // pixel absorbs rounding.
        assertEquals("a tile is 160dp high", 160 * tile.getResources().getDisplayMetrics().density, tile.getHeight(), 1);
        View cover = tile.findViewById(R.id.cover_iv);
        Intent open = clickAndFollow(center.get(), cover, SinglePlayActivity.class);
        // The profile goes to the background before the play screen is built from the captured
        // intent, as when a new activity covers it.
        center.pause().stop();
        SinglePlayActivity single = Robolectric.buildActivity(SinglePlayActivity.class, open).setup().get();
        // the service plays the profile's list from the chosen work
        waitUntil(() -> player.index == 1 && player.playWhenReady);
        View shown = feedItem(single, older.getId());

        clickText(panel(shown), "删除");
        // The player must report index 1, the deleted older work, as removed.
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && player.removed.contains(1));
        // After the deletion the play screen moves on to the remaining newer work.
        waitUntil(() -> feedItem(single, newer.getId()) != null);
        single.findViewById(R.id.btn_back).performClick();
        // The back button sets a "delete" extra of true in the result, which tells the profile to
        // reload.
        assertTrue(shadowOf(single).getResultIntent().getBooleanExtra("delete", false));
        // leaving gives the service back the feed it played before
        waitUntil(() -> player.index == 0);

        // The profile must be resumed before it receives the result, as it would be when the play
        // screen closes.
        center.start().resume();
        shadowOf(center.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(single).getResultIntent());
        // After the reload only newer is left in the works list.
        waitUntil(() -> ids(list(center.get())).equals(asList(newer.getId())));
    }

    /** Made again (as on a rotation), the profile still reloads its works when a deletion comes back. */
    @Test
    public void aRecreatedProfileStillReloadsItsWorksWhenADeletionComesBack() {
        newMember();
        CreakBean older = publish();
        ActivityController<PersonalCenterActivity> center = ownPage();
        waitUntil(() -> ids(list(center.get())).equals(asList(older.getId())));
        // recreate() rebuilds the activity, so the check below needs a freshly made page to have
        // loaded its works again.
        center.recreate();
        waitUntil(() -> ids(list(center.get())).equals(asList(older.getId())));
        // This work is published after the page has loaded, so it can appear only if the returned
        // deletion triggers a reload.
        CreakBean newer = publish();
        View cover = list(center.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover_iv);
        Intent open = clickAndFollow(center.get(), cover, SinglePlayActivity.class);
        // The result is delivered by hand, with only the delete flag, without building the play
        // screen.
        shadowOf(center.get()).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("delete", true));
        // Both works show, newest first, which proves the recreated page still reloaded.
        waitUntil(() -> ids(list(center.get())).equals(asList(newer.getId(), older.getId())));
    }

    @Test
    public void followUnfollowReportAndBlockFromAProfile() {
        MemberBean author = newMember();
        CreakBean work = publish();
        // The viewer is a second member, created last, so the author's page shows its follow
        // button.
        MemberBean me = newMember();
        PersonalCenterActivity page = authorsPage(work);
        TextView follow = page.findViewById(R.id.btn_follow);
        waitUntil(() -> "关注".equals(follow.getText().toString()));

        follow.performClick();
        // The wait covers both the label change and the button being enabled again before it is
        // clicked a second time.
        waitUntil(() -> "取消关注".equals(follow.getText().toString()) && follow.isEnabled());
        // The server's follow list for the viewer must now hold exactly the author.
        assertEquals(asList(author.getDisplayId()), userIds(follows(me)));
        follow.performClick();
        waitUntil(() -> "关注".equals(follow.getText().toString()) && follow.isEnabled());
        // A second click unfollows, leaving the viewer's server follow list empty.
        assertTrue(follows(me).isEmpty());

        page.findViewById(R.id.btn_more).performClick();
        // Report and block are reached through the dialog that the more button opens, found by
        // item text in that dialog's window.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.btn_more).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拉黑");
        waitUntil(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's block list must then hold exactly the author.
        assertEquals(asList(author.getDisplayId()), userIds(call(new GetBlacksTask(true)).data.getList()));
    }

    @Test
    public void fansAndFollowingListsWithTheirFollowButtons() {
        MemberBean author = newMember();
        CreakBean work = publish();
        // The author follows one account here, so the author's following counter reads 1.
        call(new MakeFollowTask("100002"));
        MemberBean fan = newMember();
        // The fan, made just above, follows the author, so the follower counter also reads 1.
        call(new MakeFollowTask(author.getDisplayId()));
        MemberBean me = newMember();
        PersonalCenterActivity page = authorsPage(work);
        // Both counters are checked together so neither list is opened before its count has
        // loaded.
        waitUntil(() -> text(page, R.id.tv_num_followers).startsWith("1\n") && text(page, R.id.tv_num_following).startsWith("1\n"));

        Intent fansIntent = clickAndFollow(page, page.findViewById(R.id.tv_num_followers), PersonPageFansActivity.class);
        PersonPageFansActivity fans = Robolectric.buildActivity(PersonPageFansActivity.class, fansIntent).setup().get();
        RecyclerView fanList = fans.findViewById(R.id.recycler_view);
        waitUntil(() -> fanList.getChildCount() > 0 && text(fanList.getChildAt(0), R.id.tv_name).equals(fan.getNickname()));
        TextView button = fanList.getChildAt(0).findViewById(R.id.btn_follow);
        assertEquals("关注", button.getText().toString());
        // The height left after the compound padding must be at least the text size, or the label
        // would be clipped.
        assertTrue("room for its text", button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom() >= button.getTextSize());
        button.performClick();
        // Tapping follow in the fans list changes the row's own button to 已关注.
        waitUntil(() -> text(fanList.getChildAt(0), R.id.btn_follow).equals("已关注"));
        // The viewer, not the author, now follows the fan.
        assertEquals(asList(fan.getDisplayId()), userIds(follows(me)));

        Intent followIntent = clickAndFollow(page, page.findViewById(R.id.tv_num_following), PersonPageFollowActivity.class);
        PersonPageFollowActivity following = Robolectric.buildActivity(PersonPageFollowActivity.class, followIntent).setup().get();
        // The following list reuses a screen whose title reads 关注.
        assertEquals("关注", text(following, R.id.tv_title));
        RecyclerView followList = following.findViewById(R.id.recycler_view);
        // Its only row is expected to be the account the author followed above.
        waitUntil(() -> followList.getChildCount() > 0 && text(followList.getChildAt(0), R.id.tv_name).equals("小雨点"));
    }

    @Test
    public void duangSoundIsRecordedUploadedShownOnTheProfileAndPlays() {
        MemberBean me = newMember();
        ActivityController<PersonalCenterActivity> center = ownPage();
        View duang = center.get().findViewById(R.id.duang_display_view);
        // A member who has never recorded has no duang shown on the profile.
        assertFalse(duang.isShown());

        Intent open = clickAndFollow(center.get(), center.get().findViewById(R.id.btn_recording), DuangSoundRecordActivity.class);
        CommentsTest.microphone();
        DuangSoundRecordActivity record = Robolectric.buildActivity(DuangSoundRecordActivity.class, open).setup().get();
        // Save stays disabled until a recording exists.
        assertFalse(record.findViewById(R.id.btn_save).isEnabled());
        record.findViewById(R.id.btn_record).performClick();
        CommentsTest.allowMicrophone(); // recording starts once allowed
        // A duration that has left 00:00 shows that recording is running; the second click then
        // stops it.
        waitUntil(() -> !"00:00".equals(text(record, R.id.tv_duration)));
        record.findViewById(R.id.btn_record).performClick();
        waitUntil(() -> record.findViewById(R.id.btn_save).isEnabled());
        record.findViewById(R.id.btn_save).performClick();
        // Saving uploads and then finishes the record screen, with a result code of RESULT_OK.
        waitUntil(record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        shadowOf(center.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        // The duang view shows as soon as the result arrives, with no wait, while the server
        // detail below confirms the upload.
        assertTrue(duang.isShown());
        UserDetailBean profile = call(new GetUserDetailTask(me.getDisplayId())).data;
        assertTrue(profile.getDuang().getUrl().startsWith("http://"));
        // The recorded duration must be at least 1000 in the server's units.
        assertTrue(profile.getDuang().getDuration() >= 1000);
        // a tap starts the player on it (the host cannot decode the m4a that its MediaMuxer shadow writes)
        duang.performClick();
        // The first child of the duang view is an ImageView whose drawable is a running
        // AnimationDrawable once playback starts.
        Drawable icon = ((ImageView) ((ViewGroup) duang).getChildAt(0)).getDrawable();
        assertTrue(icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning());
    }


    /** One's own page, opened by "我的" on IndexActivity. */
    private static ActivityController<PersonalCenterActivity> ownPage() {
        // A controller is returned instead of the activity so tests can pause it, recreate it and
        // deliver results.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Intent mine = clickAndFollow(index.get(), index.get().findViewById(R.id.btn_mine), PersonalCenterActivity.class);
        // The main screen is paused and stopped before the profile is built, as it would be when
        // the profile covers it.
        index.pause().stop();
        return Robolectric.buildActivity(PersonalCenterActivity.class, mine).setup();
    }

    /**
     * Follows are looked up for the given user by their display id, which may not be the logged-in
     * member.
     */
    private static List<UserBean> follows(UserBean of) {
        GetFollowsTask task = new GetFollowsTask(true);
        task.addParams("displayId", of.getDisplayId());
        return call(task).data.getList();
    }

    /**
     * Turns users into their display ids in list order, so whole lists can be compared with
     * asList.
     */
    private static List<String> userIds(List<? extends UserBean> users) {
        List<String> ids = new ArrayList<>();
        for (UserBean user : users) ids.add(user.getDisplayId());
        return ids;
    }

    /** The author's page, opened from the avatar of the creak on the feed. */
    private static PersonalCenterActivity authorsPage(CreakBean creak) {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        View avatar = feedItem(index.get(), creak.getId()).findViewById(R.id.author_avatar_iv);
        Intent open = clickAndFollow(index.get(), avatar, PersonalCenterActivity.class);
        index.pause().stop();
        return Robolectric.buildActivity(PersonalCenterActivity.class, open).setup().get();
    }

    /** The works list of the tab the pager is on. */
    static RecyclerView list(Activity page) {
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager adapter supplies the fragment of the current tab, and that fragment's view
        // holds the list.
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // The result is null while that fragment has no view yet, and ids() then treats the list
        // as empty.
        return tab == null ? null : tab.findViewById(R.id.list_view);
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // A null list gives an empty result, so waitUntil keeps polling instead of failing while
        // the tab is still being built.
        if (list == null) return ids;
        // The adapter's items are all assumed to be CreakBean; any other item type would fail the
        // cast.
        for (Object creak : ((BasicAdapter<Object, ?>) list.getAdapter()).getItems()) ids.add(((CreakBean) creak).getId());
        return ids;
    }
}
