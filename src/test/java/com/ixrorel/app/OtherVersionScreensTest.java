/*
 * Starts the countdown, draft box, music clip, cover change and original-list screens directly
 * with the extras their code reads, plus the material download service, and checks what each one
 * does. The helpers carry the rest. await advances the main looper's clock frame by frame and
 * polls a condition. row lays a list out at a fixed size so its view holders exist, and tap clicks
 * a row and idles the looper. findView searches a dialog's view tree for text, and rows reads the
 * material database. Timer tests watch play states through PlayStates on the default EventBus and
 * reset the shared CountdownManager when done.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.EditTimeSwitchActivity;
import com.ixrorel.app.activities.OriginalCreakActivity;
import com.ixrorel.app.activities.TimeSwitchActivity;
import com.ixrorel.app.activities.record.ClipMusicActivity;
import com.ixrorel.app.activities.record.DraftBoxActivity;
import com.ixrorel.app.activities.record.NewChangeCoverActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.app.bean.NewTemplateBean;
import com.ixrorel.app.bean.record.ProjectConfig;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceTrackBean;
import com.ixrorel.app.bean.record.VoiceTrackRangeBean;
import com.ixrorel.app.fragments.ChangeBackgroudFragment;
import com.ixrorel.app.fragments.OriginalCreakFragment;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.storage.ProjectPathHelper;
import com.ixrorel.app.manager.CountdownManager;
import com.ixrorel.app.network.GetCreaksForRecommendTask;
import com.ixrorel.app.network.GetTextCreakListTask;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.app.server.DownMaterialService;
import com.ixrorel.basic.gson.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens from another version that nothing in this version opens: each is started directly with the extras its
 * code reads, and does its job for the user.
 */
public class OtherVersionScreensTest extends AppTest {

    /**
     * Runs the main looper, letting its clock go on frame by frame (a pending layout holds back the answers the main
     * thread is sent), until the condition holds (10 s at most).
     */
    private static void await(java.util.concurrent.Callable<Boolean> condition) {
        // The deadline is wall-clock time, while each pass moves the looper's own clock on by 17
        // ms and then sleeps 20 ms so background threads can post their answers.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Anything the condition throws, including a null from an unbound view, surfaces as an
            // assertion failure.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Lays the list out and gives the row at the adapter position. */
    private static View row(RecyclerView list, int position) {
        // An exact 1080 × 4000 layout binds enough rows for these tests; a position outside the
        // laid-out rows has no view holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at the adapter position. */
    private static View tap(RecyclerView list, int position) {
        row(list, position).performClick();
        ShadowLooper.idleMainLooper();
        // The row is fetched again after the click, since handling it may rebind the view.
        return row(list, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ 定时关闭

    /** What the countdown tells the player: the main screen pauses playback on a PlayStateEventBean(false). */
    public static final class PlayStates {
        /**
         * Every isPlaying value posted on the bus, in order; the tests only ask whether false
         * appears.
         */
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void onPlayState(PlayStateEventBean event) {
            seen.add(event.isPlaying());
        }
    }

    @Test
    public void countdownChosenInTimeSwitchPausesPlaybackWhenItRunsOut() {
        PlayStates states = new PlayStates();
        // The default bus is shared by all tests, so the finally block unregisters even when an
        // assertion fails.
        EventBus.getDefault().register(states);
        try {
            TimeSwitchActivity timer = Robolectric.buildActivity(TimeSwitchActivity.class).setup().get();
            RecyclerView options = timer.findViewById(R.id.recyclerview);
            // a countdown turned off again no longer pauses
            tap(options, 2);
            tap(options, 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            settle(300);
            assertTrue(states.seen.isEmpty());

            // Option 1 is the 15-minute entry and gets the check mark when tapped.
            View fifteen = tap(options, 1);
            assertEquals("15分钟", ((TextView) fifteen.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, fifteen.findViewById(R.id.iv_check).getVisibility());

            // At 14 minutes nothing is sent yet; one more minute and a second passes the 15-minute
            // mark, and a pause follows.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
            assertTrue(states.seen.isEmpty());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
            await(() -> states.seen.contains(false));

            // the choice is kept for the next visit
            TimeSwitchActivity again = Robolectric.buildActivity(TimeSwitchActivity.class).setup().get();
            // A new TimeSwitchActivity shows option 1 still checked, so the choice outlives the
            // screen.
            View kept = row(again.findViewById(R.id.recyclerview), 1);
            assertEquals(View.VISIBLE, kept.findViewById(R.id.iv_check).getVisibility());
        } finally {
            EventBus.getDefault().unregister(states);
        }
    }

    /** Without the hold of the screen tests, each creak here "plays" to its end at once. */
    @Test
    public void withPlayToTheEndOnTheTimerPausesWhenThePlayingCreakEnds() throws Exception {
        try {
            TimeSwitchActivity timer = Robolectric.buildActivity(TimeSwitchActivity.class).setup().get();
            // The switch changes the countdown so it waits for the playing creak to end; 15
            // minutes and a second then pass before anything plays.
            timer.findViewById(R.id.switch_button).performClick();
            tap(timer.findViewById(R.id.recyclerview), 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1));

            GetCreaksForRecommendTask feed = new GetCreaksForRecommendTask(true);
            feed.addParams("page", "1");
            MainScreenTest.Player player = MainScreenTest.listenToPlayer();
            // Three creaks from the first recommend page are handed straight to the player service
            // and played from index 0.
            player.service.addCreaks(true, call(feed).data.getList().subList(0, 3));
            player.service.play(true);
            player.service.playCreaks(0);
            // Up to 100 steps of 100 ms, until items have arrived and playback is no longer
            // wanted.
            for (int i = 0; i < 100 && (player.items.isEmpty() || player.playWhenReady); i++) MainScreenTest.pass(100);
            MainScreenTest.pass(500);
            assertFalse(player.playWhenReady);
            // Playback stopped on the first creak instead of moving to the next one.
            assertEquals(0, player.index);
        } finally {
            // CountdownManager is a singleton, so it is restarted at zero and cancelled to leave
            // no countdown for later tests.
            CountdownManager.getInstance().start(0, false);
            CountdownManager.getInstance().cancel();
        }
    }

    @Test
    public void customCountdownIsTypedInEditTimeSwitch() {
        ActivityController<TimeSwitchActivity> controller = Robolectric.buildActivity(TimeSwitchActivity.class).setup();
        TimeSwitchActivity timer = controller.get();
        RecyclerView options = timer.findViewById(R.id.recyclerview);
        // Option 5 is the custom entry; tapping it opens EditTimeSwitchActivity instead of
        // starting a countdown.
        tap(options, 5);
        Intent started = shadowOf(timer).getNextStartedActivity();
        assertEquals(EditTimeSwitchActivity.class.getName(), started.getComponent().getClassName());

        EditTimeSwitchActivity edit = Robolectric.buildActivity(EditTimeSwitchActivity.class, started).setup().get();
        EditText input = edit.findViewById(R.id.edit_input);
        // 1441 is rejected with a toast and the screen stays open; 45 is accepted and the screen
        // finishes.
        input.setText("1441");
        edit.findViewById(R.id.btn_ok).performClick();
        assertEquals("您输入的时间有误", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        input.setText("45");
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(edit.isFinishing());

        // Robolectric does not route results between activities, so the edit screen's result is
        // fed back to the timer by hand.
        shadowOf(timer).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        View custom = tap(options, 5);
        // After the result, the custom row shows the typed minutes and is checked.
        assertEquals("45分钟", ((TextView) custom.findViewById(R.id.tv_minutes)).getText().toString());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.iv_check).getVisibility());
    }

    // ------------------------------------------------------------------ 草稿箱

    /** A draft as the record screens keep it: config.json, tracks.json and publish.json in the project folder. */
    private static File draft(long id, long duration, boolean intact) throws Exception {
        // The folder depends on the current member's display id, so a member must be logged in
        // first.
        File dir = ProjectPathHelper.getProjectDir(RuntimeEnvironment.getApplication(),
                CurrentData.getDefault().getDisplayId(), id);
        // Passes whether the folder is newly made or already exists.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        ProjectConfig config = new ProjectConfig();
        config.setProjectId(id);
        config.setDuration(duration);
        Files.write(new File(dir, "config.json").toPath(), GsonUtil.createGson().toJson(config).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "tracks.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        // Without publish.json the draft is the broken kind the box offers to delete.
        if (intact)
            Files.write(new File(dir, "publish.json").toPath(),
                    GsonUtil.createGson().toJson(new PublishBean(String.valueOf(id))).getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void draftBoxListsDraftsAndDeletesTheChosenOne() throws Exception {
        newMember();
        // Draft 41 lasts 15000 ms and draft 42 8000 ms; row 0 is the tip header, so 42 shows as
        // 00:08 in row 1 and 41 as 00:15 in row 2.
        File first = draft(41, 15000, true), second = draft(42, 8000, true);
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        RecyclerView list = box.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getItemCount() == 3);  // the tip header and two drafts
        assertEquals("00:08", ((TextView) row(list, 1).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("00:15", ((TextView) row(list, 2).findViewById(R.id.tv_duration)).getText().toString());

        // Edit mode relabels the button and keeps delete disabled until a draft is chosen.
        box.findViewById(R.id.btn_edit).performClick();
        assertEquals("完成", text(box, R.id.btn_edit));
        assertFalse(box.findViewById(R.id.btn_delete).isEnabled());
        // Choosing row 2, draft 41, enables delete with a count of 1; deleting removes only its
        // folder and leaves the header and one draft.
        tap(list, 2);
        assertEquals("删除(1)", text(box, R.id.btn_delete));
        box.findViewById(R.id.btn_delete).performClick();

        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
    }

    @Test
    public void draftBoxOpensAnIntactDraftAndOffersToDeleteABrokenOne() throws Exception {
        newMember();
        draft(51, 12000, true);
        File broken = draft(52, 9000, false);
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        RecyclerView list = box.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getItemCount() == 3);

        // Row 2 holds intact draft 51 here, as it held 41 above; opening it shows a loading dialog
        // and starts RecordActivity with the draft's config and from = 1.
        tap(list, 2);
        await(() -> shadowOf(box).peekNextStartedActivity() != null);
        Intent record = shadowOf(box).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(51, ((ProjectConfig) record.getParcelableExtra("draft_Box")).getProjectId());
        assertEquals(1, record.getIntExtra("from", 0));
        assertTrue(findText(org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0).getWindow().getDecorView(), "加载项目..."));

        tap(list, 1);
        // The loading dialog from the first tap may still be the latest, so the wait skips
        // LoadingDialog and needs a different dialog that is showing.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.Dialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.ixrorel.app.dialog.LoadingDialog));
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(findText(alert.getWindow().getDecorView(), "错误") && findText(alert.getWindow().getDecorView(), "项目已损坏，无法再次打开！"));
        // Tapping the alert's delete text removes the broken draft's folder.
        findView(alert.getWindow().getDecorView(), "删除").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(broken.exists());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static View findView(View root, String text) {
        // Depth-first, in child order; returns the first TextView whose text matches exactly, or
        // null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = findView(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private static boolean findText(View root, String text) {
        return findView(root, text) != null;
    }

    // ------------------------------------------------------------------ 裁剪背景音乐

    @Test
    public void clipMusicMovesTheStartOfTheMusicAndHandsItBack() {
        PublishBean bean = new PublishBean("clip");
        // The music runs 60000 ms from 1000 ms, and the project lasts 20000 ms.
        VoiceTrackBean music = new VoiceTrackBean("m", new File(RuntimeEnvironment.getApplication().getCacheDir(), "m.wav").getPath(), 1f);
        music.setRange(new VoiceTrackRangeBean(1000, 60000));
        bean.setMusicVoiceTrack(music);
        ProjectConfig config = new ProjectConfig();
        config.setDuration(20000);
        Intent intent = new Intent().putExtra("publish_bean", bean).putExtra("project_config", config);
        ClipMusicActivity clip = Robolectric.buildActivity(ClipMusicActivity.class, intent).setup().get();
        assertEquals("00:01", text(clip, R.id.tv_time_start));
        assertEquals("01:00", text(clip, R.id.tv_time_total));

        View bar = clip.findViewById(R.id.clip_music_view);
        // The clip bar is laid out 1000 px wide, so pixel distances map straight onto fractions of
        // the music.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 50, 0));  // 200 of 1000 px: 12 s
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 50, 0));
        // 200 of 1000 px is a fifth of 60 s, 12 s, added to the 1 s start: 00:13.
        assertEquals("00:13", text(clip, R.id.tv_time_start));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 300, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 1000, 50, 0));  // past the end: 40 s at most
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1000, 50, 0));
        // The start is capped where the music still covers the project: 60000 − 20000 = 40000 ms,
        // shown as 00:40.
        assertEquals("00:40", text(clip, R.id.tv_time_start));

        clip.findViewById(R.id.btn_action_send).performClick();
        settle(500);
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        PublishBean back = shadowOf(clip).getResultIntent().getParcelableExtra("publish_bean");
        // The handed-back track keeps its 60000 ms duration and begins at the capped 40000 ms.
        assertEquals(40000, back.getMusicVoiceTrack().getRange().getBegin());
        assertEquals(60000, back.getMusicVoiceTrack().getRange().getDuration());
    }

    // ------------------------------------------------------------------ 更换背景

    @Test
    public void newChangeCoverPicksABackgroundFromAPage() {
        // The text to be read is passed in; the pager then fills with four background pages.
        Intent intent = new Intent().putExtra("content", "床前明月光，疑是地上霜。");
        NewChangeCoverActivity cover = Robolectric.buildActivity(NewChangeCoverActivity.class, intent).setup().get();
        ViewPager pager = cover.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        ChangeBackgroudFragment page = (ChangeBackgroudFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView photos = page.getView().findViewById(R.id.recylcerview);
        await(() -> photos.getAdapter().getItemCount() > 0);
        assertFalse(cover.findViewById(R.id.iv_select).isEnabled());
        // the covers' requests wait while the list scrolls
        ReflectionHelpers.callInstanceMethod(photos, "setScrollState", ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        assertTrue(com.bumptech.glide.Glide.with(photos).isPaused());
        ReflectionHelpers.callInstanceMethod(photos, "setScrollState", ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
        assertFalse(com.bumptech.glide.Glide.with(photos).isPaused());

        tap(photos, 0);
        // The select button stays disabled until a photo is chosen.
        assertTrue(cover.findViewById(R.id.iv_select).isEnabled());
        cover.findViewById(R.id.iv_select).performClick();
        assertTrue(cover.isFinishing());
        ProjectConfig chosen = shadowOf(cover).getResultIntent().getParcelableExtra("ProjectConfig");
        // The chosen photo comes back in the ProjectConfig result with type 1, media id 1 and the
        // photo's URL on the test server.
        assertEquals(1, chosen.getCType());
        assertEquals("1", chosen.getMediaId());  // 月夜, the photo the text speaks of
        assertTrue(chosen.getPhotoUrl().endsWith("/files/photo/1.png"));
    }

    @Test
    public void newChangeCoverFindsBackgroundsByKeyword() {
        Intent intent = new Intent().putExtra("content", "春眠不觉晓");
        NewChangeCoverActivity cover = Robolectric.buildActivity(NewChangeCoverActivity.class, intent).setup().get();
        EditText search = cover.findViewById(R.id.edit_search);
        // Focusing the box shows the cancel button; searching with it empty only shows a toast.
        search.requestFocus();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tv_cancel_search).getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        search.setText("燕子");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results appear in the fragment placed in fl_content, and the select button becomes
        // visible once they load.
        android.support.v4.app.Fragment searchPage = cover.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        RecyclerView found = searchPage.getView().findViewById(R.id.recyclerview);
        await(() -> found.getAdapter().getItemCount() > 0 && cover.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
        tap(found, 0);
        cover.findViewById(R.id.iv_select).performClick();
        ProjectConfig chosen = shadowOf(cover).getResultIntent().getParcelableExtra("ProjectConfig");
        // The first keyword result is media 3.
        assertEquals("3", chosen.getMediaId());
    }

    // ------------------------------------------------------------------ 原创作品

    @Test
    public void originalCreakListsTheCreaksOnTheSameText() {
        newMember();
        // The new member publishes a creak on text 1, so that text then has a creak which is not
        // the first one listed for it.
        CreakPublishTask publish = new CreakPublishTask("p");
        String files = "http://127.0.0.1:" + SERVER.getPort() + "/files/";
        publish.addParams("audioUrl", files + "creak/1.wav");
        publish.addParams("cover", files + "photo/1.png");
        publish.addParams("textId", "1");
        publish.addParams("duration", "4000");
        CreakBean mine = call(publish).data;

        GetTextCreakListTask original = new GetTextCreakListTask(true, true);
        original.addParams("textId", "1");
        // The first creak listed for text 1 is the one the screen is opened with.
        CreakBean first = call(original).data.getList().get(0);
        Intent intent = new Intent().putExtra("creak", first);
        OriginalCreakActivity page = Robolectric.buildActivity(OriginalCreakActivity.class, intent).setup().get();
        assertEquals(first.getUserBean().getNickname() + "的原创", text(page, R.id.title_tv));
        ViewPager pager = page.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);

        // Tab 0 lists every creak on the text and tab 1 only originals; the new creak is in the
        // first and not the second, and the count label matches tab 0's size.
        List<String> all = creakIds(pager, 0), originals = creakIds(pager, 1);
        assertTrue(all.contains(mine.getId()));
        assertTrue(all.contains(first.getId()));
        assertTrue(originals.contains(first.getId()));
        assertFalse(originals.contains(mine.getId()));
        assertEquals(all.size() + "作品", text(page, R.id.tv_creaks));

        page.findViewById(R.id.btn_start_record).performClick();
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // Recording from this screen passes text 1's id and its text on to RecordActivity.
        assertEquals(1, record.getLongExtra("textId", 0));
        assertTrue(record.getStringExtra("text").startsWith("床前明月光"));
    }

    private static List<String> creakIds(ViewPager pager, int tab) {
        // Idling after the switch lets the pager create and attach the tab's fragment before its
        // view is read.
        pager.setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        OriginalCreakFragment fragment = (OriginalCreakFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        RecyclerView list = fragment.getView().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        com.ixrorel.app.adapter.MineCreaksAdapter adapter = (com.ixrorel.app.adapter.MineCreaksAdapter) list.getAdapter();
        // The list loads asynchronously, so the ids are read only once the adapter holds creaks.
        await(() -> adapter.size() > 0);
        List<String> ids = new ArrayList<>();
        for (CreakBean c : adapter.getItems()) ids.add(c.getId());
        return ids;
    }

    // ------------------------------------------------------------------ 素材下载

    @Test
    public void downMaterialServiceStoresTheTemplatesTheAppCanUse() {
        // Starts the service once with no flags and start id 1; downloading happens in the
        // background.
        Robolectric.buildService(DownMaterialService.class).create().startCommand(0, 1);
        File dir = ProjectPathHelper.getTemplateDir(RuntimeEnvironment.getApplication());
        // Done when both materials have a stored local path; the ids must be exactly 1 and 2.
        await(() -> rows("SELECT id FROM Material_db WHERE localPath IS NOT NULL").size() == 2);
        assertEquals(java.util.Arrays.asList("1", "2"), rows("SELECT id FROM Material_db ORDER BY id"));
        for (String path : rows("SELECT localPath FROM Material_db")) {
            File file = new File(path);
            // Each stored file lies directly in the template folder and is not empty.
            assertEquals(dir, file.getParentFile());
            assertTrue(file.length() > 0);
        }
    }

    private static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        File db = RuntimeEnvironment.getApplication().getDatabasePath("Material_db");
        // Before the service's first write there is no database file, and the query then gives an
        // empty list so await keeps polling.
        if (!db.exists()) return out;
        try (android.database.sqlite.SQLiteDatabase base = android.database.sqlite.SQLiteDatabase.openDatabase(db.getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY); android.database.Cursor c = base.rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        } catch (RuntimeException e) {
            return out;  // the table is made on first use
        }
        return out;
    }
}
