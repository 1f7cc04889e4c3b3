/*
 * Checks the guard rails of recording, publishing and editing under Robolectric. A free recording
 * refuses to finish without a long enough take. A publish whose mixing or upload fails is stored
 * with the upload-error status and the popup shows the retry button. An effect chosen from the
 * library can be placed, dragged and deleted on the editing timeline. Each test starts with
 * newMember and drives real screens through helpers shared with RecordTest and PublishTest: next
 * and started build the launched activity, take feeds the shadow microphone, answer returns a
 * child's result, and touch synthesises finger gestures.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.record.ChangeMusicActivity;
import com.ixrorel.app.activities.record.EditVoiceActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.PreviewActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.adapter.MusicAdapter;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.controller.AudioMixingPlayController;
import com.ixrorel.app.tool.WaveDrawTool;
import com.ixrorel.app.bean.record.EditControlEffectBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.view.record.EditVoiceControlView;
import com.ixrorel.basic.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ixrorel.app.PublishTest.bean;
import static com.ixrorel.app.PublishTest.decodes;
import static com.ixrorel.app.PublishTest.popup;
import static com.ixrorel.app.PublishTest.preview;
import static com.ixrorel.app.RecordTest.answer;
import static com.ixrorel.app.RecordTest.next;
import static com.ixrorel.app.RecordTest.row;
import static com.ixrorel.app.RecordTest.started;
import static com.ixrorel.app.RecordTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths that recording, editing and publishing rest on. */
public class RecordRulesTest extends AppTest {

    /** Free recording (no text): "finish" with no take, or with less than the server's minimum (3 s), opens no preview. */
    @Test
    public void finishNeedsATakeOfTheMinimumDuration() {
        newMember();
        // next clicks the main screen's record control and builds the market it starts; going on
        // without picking an essay leaves the recording screen with no text.
        Activity market = next(Robolectric.buildActivity(IndexActivity.class).setup().get(), R.id.btn_record, EssayMarketActivity.class);
        RecordActivity record = next(market, R.id.btn_go_record, RecordActivity.class);
        assertEquals("没有选择文字，自由发挥吧～", ((TextView) record.findViewById(R.id.tv_text)).getText().toString());
        View finish = record.findViewById(R.id.btn_finish);
        // The button only looks disabled; performClick still reaches its click listener, so the
        // next line can check the toast it raises.
        assertTrue(!finish.isEnabled());
        finish.performClick();
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
        // take rounds one second up to whole 4096-byte chunks: 1000 * 44100 * 4 / 1000 = 176400,
        // and (176400 + 4095) / 4096 = 44 chunks, which is 180224 bytes or about 1.02 s, well
        // under the minimum.
        take(record, 1000, null);
        settle(300); // the recording config (minimum 3 s) has long answered
        finish.performClick();
        assertEquals("录音时间太短了", ShadowToast.getTextOfLatestToast());
        // No intent queued means the too-short take never started the preview.
        assertNull(shadowOf(record).getNextStartedActivity());
    }

    /** A publish whose mixing fails (the recording is gone) is kept as failed, and the popup offers the retry. */
    @Test
    public void failedMixingIsKeptAsFailedForRetry() {
        newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // preview and bean come from PublishTest and give a preview screen reached from the main
        // screen, together with the PublishBean it holds.
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        // Deleting the recorded main track on disk is what makes mixing fail; the assertion also
        // proves the file existed.
        assertTrue(new File(bean.getMainVoiceTrack().getPath()).delete());
        preview.findViewById(R.id.btn_action_send).performClick();
        PopupWindow popup = popup();
        // The retry button is visible in the popup that sending shows.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_re_up).getVisibility());
        // The stored record is looked up again by id and polled, because the status changes
        // asynchronously after the click.
        waitUntil(() -> PublishDataCenter.getInstance(index).get(bean.getId()).getStatus() == PublishBean.STATUS_UP_ERROR);
    }

    /** A publish whose uploads can't reach the server is kept as failed too, and the popup offers the retry. */
    @Test
    public void publishThatCannotReachTheServerIsKeptAsFailedForRetry() {
        newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        // The same send is run inside whileTheServerCannotBeReached, so here it is the uploads,
        // not mixing, that fail.
        whileTheServerCannotBeReached(() -> {
            preview.findViewById(R.id.btn_action_send).performClick();
            waitUntil(() -> PublishDataCenter.getInstance(index).get(bean.getId()).getStatus() == PublishBean.STATUS_UP_ERROR);
            assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.btn_re_up).getVisibility());
        });
    }

    /** An effect from the effect library (a tab per effect category) is placed on the timeline; deleting it removes it. */
    @Test
    public void effectFromTheLibraryIsPlacedAndCanBeDeleted() {
        newMember();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        EditVoiceActivity edit = next(preview, R.id.btn_go_editor, EditVoiceActivity.class);
        RecyclerView effects = edit.findViewById(R.id.effect_list_view);
        // Polling with row forces a layout each time, so the first effect entry exists before it
        // is clicked.
        waitUntil(() -> row(effects, 0) != null);
        row(effects, 0).performClick(); // 音效库
        Activity library = started(edit, ChangeMusicActivity.class);
        ViewPager pager = library.findViewById(R.id.view_pager);
        // The pager's adapter appears only after the categories load; the count of 2 matches the
        // two categories named here.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2); // 自然, 生活
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.list_view);
        // Waiting for a second laid-out row ensures the list is filled, not just its first item.
        waitUntil(() -> list.getAdapter().getItemCount() > 1 && row(list, 1) != null);
        MusicBean rain = (MusicBean) ((MusicAdapter) list.getAdapter()).getItem(0);
        // The file is named by the MD5 of the effect's URL plus ".aac" in the library's temporary
        // directory, and decodes is called on it before "use" is tapped.
        decodes(new File(FileDirUtil.tmpDir(library), MD5.encode(rain.getEffectUrl()) + ".aac"), 2, 2000);
        row(list, 0).findViewById(R.id.btn_use).performClick();
        // Tapping "use" finishes the library screen; its result is only delivered to the editor
        // later, by answer.
        waitUntil(library::isFinishing);
        EditVoiceControlView timeline = edit.findViewById(R.id.edit_voice_control_view);
        // The timeline grows wider than the screen once the waveform is drawn, and the placed
        // effect needs that width to get a position.
        waitUntil(() -> timeline.getWidth() > edit.getResources().getDisplayMetrics().widthPixels); // the wave is drawn
        // Robolectric does not deliver results between separately built activities, so the
        // library's result is passed to the editor by hand.
        answer(library, edit);
        waitUntil(() -> timeline.getEffects().size() == 1);
        EditControlEffectBean placed = timeline.getEffects().get(0);
        // Touching the horizontal centre of the placed effect's box lands inside it, whatever its
        // width.
        int middle = placed.getLeft() + placed.getWidth() / 2;
        // a tap selects it, a drag moves it 100 px later, delete removes it
        touch(timeline, middle);
        // The delete button turns enabled only once an effect is selected, which shows the tap was
        // taken as a selection.
        View delete = edit.findViewById(R.id.btn_delete);
        assertTrue(delete.isEnabled());
        // mixingController is a private field of the editor, read by reflection to see the
        // effect's time range in milliseconds.
        AudioMixingPlayController mixing = ReflectionHelpers.getField(edit, "mixingController");
        int begin = mixing.getEditEffect(placed.getId()).getRange().getBegin();
        touch(timeline, middle, middle + 100);
        // A 100 px drag should move the effect's start by pxToDuration(100) milliseconds; the 20
        // ms tolerance absorbs rounding between pixels and time.
        assertEquals(begin + WaveDrawTool.pxToDuration(edit, 100), mixing.getEditEffect(placed.getId()).getRange().getBegin(), 20);
        delete.performClick();
        assertEquals(0, timeline.getEffects().size());
        edit.findViewById(R.id.btn_finish).performClick();
        // The edited PublishBean comes back in the result under "publish_bean" after finishing.
        PublishBean back = shadowOf(edit).getResultIntent().getParcelableExtra("publish_bean");
        assertTrue(back.getEffects() == null || back.getEffects().isEmpty());
    }

    /** A finger put down at the first x and lifted at the last, through the ones between. */
    private static void touch(View view, float... xs) {
        // Every event shares one timestamp, so the gesture has zero duration; it is used for the
        // tap and the drag above.
        long t = SystemClock.uptimeMillis();
        // y is fixed at half the view's height, so only the x positions given vary.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        // A move is sent for every x, the first included, so a single x gives a tap of down, move
        // and up at the same point.
        for (float x : xs) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }
}
