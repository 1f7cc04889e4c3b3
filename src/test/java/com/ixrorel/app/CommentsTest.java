/*
 * Robolectric tests for the comment page and for a creak's bottom panel, run against the test
 * server that the inherited call, SERVER and newMember use. Each test first seeds creaks,
 * comments, replies and praises by running network tasks directly through call. It then builds
 * IndexActivity, finds the creak's feed row and follows the started intents into
 * CommentListActivity or the share dialog, waiting on asynchronous loads with waitUntil. Before
 * every test, holdPlaybackOnItsCreak installs a fake audio decoder and output, and the voice test
 * also installs a fake microphone. Assertions check both what the screen shows and what the server
 * then holds.
 */
package com.ixrorel.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.PermissionActivity;
import com.ixrorel.app.activities.comment.CommentListActivity;
import com.ixrorel.app.adapter.CommentListAdapter;
import com.ixrorel.app.adapter.IndexContentAdapter;
import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetCommentListTask;
import com.ixrorel.app.network.MakeLoveTask;
import com.ixrorel.app.network.ReplayComentTask;
import com.ixrorel.app.network.SendCommentTask;
import com.ixrorel.app.network.user.GetUserCreaksTask;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.app.tool.danmu.DanmakuTool;
import com.ixrorel.app.view.comment.CommentParentItemView;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments and the creak panel, reached from the feed of IndexActivity: the comment list with its hot comment and
 * paging, text, reply and voice comments, the comment functions and the bottom panel of a creak.
 */
public class CommentsTest extends AppTest {

    /**
     * Runs before each test so the fake codec and the refusing AudioTrack are registered before
     * any activity builds the player.
     */
    @Before
    public void holdPlayback() {
        holdPlaybackOnItsCreak();
    }

    @Test
    public void commentButtonOpensHotCommentAndPagedListAndCountGoesBackToFeed() {
        newMember();
        CreakBean creak = publish();
        // Starts as null and is set only on the fifth pass, so the praise call below always gets a
        // bean.
        CommentBean hot = null;
        // Twenty-one comments: the first page of 20 holds comments 21 down to 2, which leaves
        // comment 1 for page 2.
        for (int i = 1; i <= 21; i++) {
            CommentBean bean = comment(creak.getId(), "第" + i + "条");
            if (i == 5) hot = bean;
        }
        // Praises the fifth comment with its id and author uid; the page is then expected to show
        // that comment as the hot comment.
        call(new MakeLoveTask("70001", String.valueOf(hot.getCommentId()), String.valueOf(hot.getUid()), 0L));
        // Logs out so that a visitor opens the page, not the member who seeded it.
        CurrentData.logout();

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View item = feedItem(index, creak.getId());
        Intent open = clickAndFollow(index, item.findViewById(R.id.btn_comment), CommentListActivity.class);
        CommentListActivity page = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();

        RecyclerView list = page.findViewById(R.id.recyclerview);
        CommentListAdapter comments = (CommentListAdapter) list.getAdapter();
        // Only the first page is loaded here, yet the header total already counts all 21.
        waitUntil(() -> comments.size() == 20 && text(page, R.id.tv_sum).equals("评论 21"));
        waitUntil(() -> page.findViewById(R.id.ll_god_comment).isShown()
                && text(page.findViewById(R.id.comment_god), R.id.tv_content).equals("第5条"));
        // The list is newest first, so row 0 holds the last comment sent.
        assertEquals("第21条", comments.getItem(0).getContent());
        // the last row asks for page 2, which holds the oldest comment
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> comments.size() == 21);
        assertEquals("第1条", comments.getItem(20).getContent());

        // Going back sets a result whose "number" extra carries the page's total.
        page.findViewById(R.id.btn_back).performClick();
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(21, result.getIntExtra("number", 0));
        // The comment page was built on its own rather than started by Robolectric, so the result
        // is handed to the feed by hand. The feed then updates the row's count from it.
        shadowOf(index).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("21", text(item, R.id.btn_comment));
    }

    @Test
    public void textCommentAndReplyShowInTheListAndReachTheServer() {
        // The member is kept so the reply hint and the reply line can be matched against its
        // nickname.
        MemberBean me = newMember();
        CreakBean creak = publish();
        CommentListActivity page = openComments(creak);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The empty view is shown because the creak has no comments yet.
        waitUntil(() -> page.findViewById(R.id.ll_empty_view).isShown());

        // The page opens in voice mode, as the voice test relies on; this switch brings up the
        // text box that send types into.
        page.findViewById(R.id.switch_comment_method).performClick();
        send(page, "第一条评论");
        waitUntil(() -> row(list, "第一条评论") != null);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("评论 1", text(page, R.id.tv_sum));

        // Replying to one's own comment puts the comment author's nickname into the input hint,
        // and the next send becomes a reply.
        row(list, "第一条评论").findViewById(R.id.btn_replay).performClick();
        assertEquals("回复给：" + me.getNickname(), ((EditText) page.findViewById(R.id.edit_input)).getHint().toString());
        send(page, "回复一下");
        // A reply is drawn inside its parent row as "nickname：text", not as a row of its own.
        waitUntil(() -> findText(row(list, "第一条评论"), me.getNickname() + "：回复一下") != null);

        // The server holds one top-level comment with a reply count of 1, not two comments.
        List<CommentBean> onServer = comments(creak.getId());
        assertEquals(1, onServer.size());
        assertEquals("第一条评论", onServer.get(0).getContent());
        assertEquals(1, onServer.get(0).getReplayCount());
        assertEquals("回复一下", onServer.get(0).getChildList().get(0).getContent());
        // the feed counts top-level comments, as the list's total does
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("1", text(feedItem(again, creak.getId()), R.id.btn_comment));
    }


    @Test
    public void holdToTalkRecordsUploadsAndSendsAVoiceCommentThatPlays() {
        newMember();
        CreakBean creak = publish();
        CommentListActivity page = openComments(creak);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // The fake source must be in place before recording starts, or AudioRecord has nothing to
        // read.
        microphone();

        View talk = page.findViewById(R.id.btn_voice_comment);
        assertTrue(talk.isShown());
        // without the microphone permission a press asks for it; once allowed, the next press records
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        allowMicrophone();
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitUntil(() -> findText(page.getWindow().getDecorView(), "正在录音") != null);
        // The fake microphone sleeps in real time, so the timer leaving 00:00 means about a second
        // has been recorded.
        waitUntil(() -> !"00:00".equals(text(page, R.id.duration_tv)));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Letting go closes the recording dialog and hands the file on to be uploaded and sent.
        assertNull(findText(page.getWindow().getDecorView(), "正在录音"));

        CommentListAdapter comments = (CommentListAdapter) list.getAdapter();
        waitUntil(() -> comments.size() == 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        CommentBean sent = comments(creak.getId()).get(0);
        // The stored audio URL shows the upload went through, and the duration of at least 1000 ms
        // matches the wait above.
        assertTrue(sent.getAudioUrl().startsWith("http://"));
        assertTrue(sent.getDuration() >= 1000);

        // A voice comment has empty text content, so row finds it by matching the empty string.
        View play = row(list, "").findViewById(R.id.btn_play);
        assertTrue(play.isShown());
        play.performClick();
        // The play button stays selected while the voice plays; a second click stops playback and
        // clears it.
        waitUntil(() -> row(list, "").findViewById(R.id.btn_play).isSelected());
        row(list, "").findViewById(R.id.btn_play).performClick();
        waitUntil(() -> !row(list, "").findViewById(R.id.btn_play).isSelected());

        // slid up off the button before letting go, twice: each recording is dropped
        for (int i = 0; i < 2; i++) {
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
            settle(1500);
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        }
        settle(2000);
        assertEquals(1, comments(creak.getId()).size());

        row(list, "").findViewById(R.id.btn_play).performClick();   // the comment's voice plays until the screen goes
        // Reaches the controller through the fields mCommentFragment, mCommentFunctionController
        // and mVoiceController in turn; leavingStopsTheVoice then checks that closing the page
        // stops it.
        leavingStopsTheVoice(page, ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(page, "mCommentFragment"), "mCommentFunctionController"), "mVoiceController"));
    }

    @Test
    public void praiseCopyReportDeleteOwnAndMoreRepliesOfComments() {
        newMember();
        CreakBean creak = publish();
        CommentBean theirs = comment(creak.getId(), "作者的评论");
        // The first member replies four times to its own comment, using the same business id as
        // the comment itself.
        for (int i = 1; i <= 4; i++) {
            ReplayComentTask reply = new ReplayComentTask();
            reply.addParams("contentId", creak.getId());
            reply.addParams("businessId", "60000");
            reply.addParams("parentId", String.valueOf(theirs.getCommentId()));
            reply.addParams("content", "回复" + i);
            call(reply);
        }
        // A second member becomes current, so "作者的评论" belongs to someone else and "我的评论" is this
        // member's own.
        newMember();
        comment(creak.getId(), "我的评论");
        CommentListActivity page = openComments(creak);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        CommentListAdapter comments = (CommentListAdapter) list.getAdapter();
        waitUntil(() -> comments.size() == 2);
        // The row is looked up again on each use, since scrolling and rebinding can put the
        // comment into a different view.
        Supplier<View> their = () -> row(list, "作者的评论");

        // three replies come with the list; the item asks for the rest
        assertEquals(3, ((ViewGroup) their.get().findViewById(R.id.ll_child_comment)).getChildCount());
        // The list brings 3 of the 4 replies, so the button offers 4 − 3 = 1 more.
        assertEquals("展开1条回复", text(their.get(), R.id.tv_more_replay));
        their.get().findViewById(R.id.tv_more_replay).performClick();
        waitUntil(() -> ((ViewGroup) their.get().findViewById(R.id.ll_child_comment)).getChildCount() == 4);
        assertFalse(their.get().findViewById(R.id.tv_more_replay).isShown());

        // Praise toggles. The first click makes the count 1 and sets hasPraise on the server for
        // the current member; the second click brings the count back to 0.
        their.get().findViewById(R.id.tv_praise).performClick();
        waitUntil(() -> text(their.get(), R.id.tv_praise).equals("1"));
        assertEquals(1, find(comments(creak.getId()), "作者的评论").getHasPraise());
        their.get().findViewById(R.id.tv_praise).performClick();
        waitUntil(() -> text(their.get(), R.id.tv_praise).equals("0"));
        assertEquals(0, find(comments(creak.getId()), "作者的评论").getPraiseNumber());

        // Tapping a row opens its function panel, which has no delete button for someone else's
        // comment.
        their.get().performClick();
        waitUntil(() -> their.get().findViewById(R.id.layout_function_panel).isShown());
        assertFalse(their.get().findViewById(R.id.btn_delete).isShown());
        their.get().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("作者的评论", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The row is tapped again after copying before the report button is used.
        their.get().performClick();
        their.get().findViewById(R.id.btn_report).performClick();
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest feedback record on the server is the report. Its business id is a Long, while
        // the user and content ids are strings.
        Map<String, Object> report = SERVER.getFeedback().get(SERVER.getFeedback().size() - 1);
        assertEquals(asList(90003L, String.valueOf(theirs.getUid()), String.valueOf(theirs.getCommentId())),
                asList(report.get("businessId"), report.get("toUserId"), report.get("contentId")));

        // On the member's own comment the panel shows the delete button.
        row(list, "我的评论").performClick();
        waitUntil(() -> row(list, "我的评论").findViewById(R.id.btn_delete).isShown());
        row(list, "我的评论").findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> comments.size() == 1);
        // the deleted comment's panel is gone: the next tap opens the remaining comment's panel
        their.get().performClick();
        waitUntil(() -> their.get().findViewById(R.id.layout_function_panel).isShown());
        // Scrolls back to the top so the header, and with it tv_sum, is bound again.
        list.scrollToPosition(0);
        waitUntil(() -> page.findViewById(R.id.tv_sum) != null && text(page, R.id.tv_sum).equals("评论 1"));
        assertNull(find(comments(creak.getId()), "我的评论"));
    }

    @Test
    public void creakPanelSharesThroughThePluginTogglesBarrageReportsAndDeletesOwnCreak() {
        MemberBean author = newMember();
        CreakBean creak = publish();
        // A second member views the feed, so the creak belongs to someone else.
        newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View item = feedItem(index, creak.getId());

        // the merge plugin is another app: not installed, the panel says so and starts nothing
        clickText(panel(item), "微信");
        assertEquals("插件加载中，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());
        // installed (the Application finds it at start), the share target starts its MergeActivity
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = IxrorelApplication.MERGE_PLUGIN_PACKAGE;
        shadowOf(index.getPackageManager()).installPackage(plugin);
        CurrentData.plug().share().setAvailable(true);
        clickText(panel(item), "QQ");
        Intent share = shadowOf(index).getNextStartedActivity();
        assertEquals(new ComponentName(plugin.packageName, plugin.packageName + ".ui.MergeActivity"), share.getComponent());
        // The QQ entry passes share type 2 together with the creak id and its audio URL.
        assertEquals(2, share.getIntExtra("sharetype", 0));
        assertEquals(creak.getId(), share.getStringExtra("creakId"));
        assertEquals(creak.getAudioUrl(), share.getStringExtra("music"));

        // The barrage switch is a static flag in DanmakuTool, and its panel label changes between
        // "关闭弹幕" and "打开弹幕".
        assertTrue(DanmakuTool.getCanShowDanmu());
        clickText(panel(item), "关闭弹幕");
        assertFalse(DanmakuTool.getCanShowDanmu());
        clickText(panel(item), "打开弹幕");
        assertTrue(DanmakuTool.getCanShowDanmu());

        // someone else's creak can be reported, not deleted
        assertNull(findText(panel(item), "删除"));
        clickText(panel(item), "举报");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        // the author deletes it: gone from the server and from the feed the player holds
        CurrentData.login(author);
        IndexActivity authorIndex = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View own = feedItem(authorIndex, creak.getId());
        clickText(panel(own), "删除");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The author's works list is fetched straight from the server to check that the creak is
        // gone there too.
        GetUserCreaksTask works = new GetUserCreaksTask(true, author.getDisplayId());
        assertTrue(call(works).data.getList().isEmpty());
        // The feed row disappears from the activity already on screen, with no reload.
        waitUntil(() -> findFeedItem(authorIndex, creak.getId()) == null);
    }

    // ------------------------------------------------------------------ helpers, also used by PersonalPagesTest

    /**
     * The host has no audio decoder, so each creak would end at once and PlayerService would run through its list: a
     * pass-through decoder for the server's WAVs and an audio output that refuses to start keep it on its creak.
     */
    static void holdPlaybackOnItsCreak() {
        // Registers a codec for "audio/raw" so that ExoPlayer's codec lookup finds a decoder for
        // the server's WAVs.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/raw");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.raw.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        // The decoder has 8192-byte buffers and copies each input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("test.raw.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // Clears ExoPlayer's cached decoder lookups, so an earlier lookup that found no decoder
        // does not hide the new one.
        MediaCodecUtil.clearDecoderInfoCache();
        // AudioTrack.play throws IllegalStateException, so output never starts and the player does
        // not move past its creak.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
    }

    /** A creak published by the logged-in member: the newest, so the first of the recommended feed. */
    static CreakBean publish() {
        CreakPublishTask task = new CreakPublishTask("test");
        task.addParams("audioUrl", "creak/1.wav");
        task.addParams("cover", "photo/1.png");
        task.addParams("duration", "4000");
        // One lyric line runs from 0 to 4000 ms, matching the duration sent above.
        task.addParams("lyricText", "[{\"text\":\"春眠不觉晓\",\"start\":0,\"end\":4000}]");
        return call(task).data;
    }

    /**
     * Posts a top-level comment as the current member and returns the bean the server built,
     * including its id and uid. It uses the same business id "60000" as comments and the replies.
     */
    static CommentBean comment(String creakId, String content) {
        SendCommentTask task = new SendCommentTask();
        task.addParams("contentId", creakId);
        task.addParams("businessId", "60000");
        task.addParams("content", content);
        return call(task).data;
    }

    /**
     * Reads only the first page, with a limit of 20. With 21 comments the oldest would be missing,
     * so the callers use it only on creaks with few comments.
     */
    static List<CommentBean> comments(String creakId) {
        GetCommentListTask task = new GetCommentListTask(true);
        task.addParams("contentId", creakId);
        task.addParams("businessId", "60000");
        task.addParams("page", "1");
        task.addParams("limit", "20");
        return call(task).data.getList();
    }

    /** The feed row on screen that shows the creak. */
    static View feedItem(Activity index, String creakId) {
        // The one-element array lets the lambda pass the view it found back out of waitUntil.
        View[] found = new View[1];
        waitUntil(() -> (found[0] = findFeedItem(index, creakId)) != null);
        return found[0];
    }

    /**
     * Returns null while the creak's row is not laid out, or is laid out but off screen.
     */
    static View findFeedItem(Activity index, String creakId) {
        return find(index.getWindow().getDecorView(), view -> {
            // Only direct children of the list with id creak_list_view count, so other views
            // nested in a row are skipped.
            if (!(view.getParent() instanceof RecyclerView) || ((View) view.getParent()).getId() != R.id.creak_list_view) return false;
            RecyclerView list = (RecyclerView) view.getParent();
            // The child is mapped to its adapter position, so a recycled view is judged by the
            // creak it shows at that moment.
            CreakBean creak = ((IndexContentAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(view));
            // getGlobalVisibleRect is false for a view that is laid out but scrolled out of sight.
            return creak != null && creakId.equals(creak.getId()) && view.getGlobalVisibleRect(new Rect());
        });
    }

    /** The first view under the root (depth first) that passes the test. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view and returns the intent that started the expected screen. */
    static Intent clickAndFollow(Activity from, View view, Class<? extends Activity> expected) {
        view.performClick();
        // getNextStartedActivity takes the intent off the queue, so each intent can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The comment row of the list that shows this content, scrolled into view (null while the list lacks it). */
    static View row(RecyclerView list, String content) {
        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            // The first comment whose content matches wins; for a duplicate text, the later ones
            // are never reached.
            if (!content.equals(adapter.getItem(i).getContent())) continue;
            // Adapter index i sits at list position i + 1. For example, the first comment is at
            // position 1, because the head view holds position 0.
            list.scrollToPosition(i + 1); // after the head view
            View[] found = new View[1];
            waitUntil(() -> {
                for (int c = 0; c < list.getChildCount(); c++) {
                    View child = list.getChildAt(c);
                    // Only comment item views count; if more than one matches, the last child
                    // scanned is kept.
                    if (child instanceof CommentParentItemView && content.equals(text(child, R.id.tv_content))) found[0] = child;
                }
                return found[0] != null;
            });
            return found[0];
        }
        // Returns at once when the data lacks the content, so callers that wait for a new comment
        // wrap row in waitUntil.
        return null;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Assumes the id exists under the root and names a TextView; otherwise this throws instead
        // of returning null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the text view that shows this text, anywhere under the root (a dialog's or a screen's). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\"", view);
        view.performClick();
    }

    static View findText(View root, String text) {
        // Compares the whole text exactly, so text that only starts with the string does not
        // match.
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The comment page of the creak, opened from its comment button on the feed. */
    static CommentListActivity openComments(CreakBean creak) {
        // A new feed is built on each call, so the comment page reflects what the server holds at
        // that moment.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent open = clickAndFollow(index, feedItem(index, creak.getId()).findViewById(R.id.btn_comment), CommentListActivity.class);
        return Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
    }

    /** Opens the feed row's bottom panel (its share button) and returns its views. */
    static View panel(View feedItem) {
        feedItem.findViewById(R.id.btn_share).performClick();
        // The share click shows the panel as a dialog, taken here as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The short settle lets the dialog lay out its entries before they are searched.
        settle(100);
        return dialog.getWindow().getDecorView();
    }

    static CommentBean find(List<CommentBean> comments, String content) {
        // Returns the first comment with exactly this content, or null when there is none.
        for (CommentBean bean : comments) if (content.equals(bean.getContent())) return bean;
        return null;
    }

    /** A microphone that hears a 440 Hz tone in real time, so a recording stops where the test stops it, not at its longest. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the tone keeps its phase from one buffer to the
            // next.
            long sample;
            @Override public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // 88200 bytes make one second: 44100 samples of 2 bytes. For example, a read
                    // of 4410 bytes sleeps 50 ms.
                    Thread.sleep(size * 1000L / 88200); // 44100 Hz, 16 bit, mono
                } catch (InterruptedException e) {
                    // If interrupted, the read reports 0 bytes and leaves the buffer unfilled.
                    return 0;
                }
                // Writes one 16-bit sample per two bytes; the i + 1 < size check leaves an odd
                // last byte untouched.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    // Low byte first, then high byte: little-endian 16-bit PCM.
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    /** The recording screen asked for the microphone through PermissionActivity: the user allows it. */
    static void allowMicrophone() {
        // Takes the permission request from the application's queue of started activities.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // The grant is recorded in the shadow first, so later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric never answers the request by itself, so the result is delivered directly as
        // granted.
        permission.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Types the text and presses the keyboard's send key. */
    private static void send(Activity page, String text) {
        EditText input = page.findViewById(R.id.edit_input);
        input.setText(text);
        // Calls the editor action as the keyboard's send key would, which triggers the page's send
        // handling.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }
}
