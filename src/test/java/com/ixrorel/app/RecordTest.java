/*
 * Drives the essay market and the recording screen under Robolectric, from the main screen's
 * record control through category, search and recommended lists to a recording with its essay
 * text. MICROPHONE replaces the shadow AudioRecord's input with a sine wave that is metered by two
 * shared counters. take raises the allowance by a whole number of 4096-byte chunks, lets the app
 * read until it is used up or the take stops itself, then closes the allowance again so nothing is
 * fed between takes. next, started, row and answer are package-level helpers, also used by
 * RecordRulesTest, that build started screens, force list layout and pass results back.
 */
package com.ixrorel.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.record.EssayListActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.EssaySearchActivity;
import com.ixrorel.app.activities.record.PreviewActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.PhotoBean;
import com.ixrorel.media.lvm.Header;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Essay market and recording, from the main screen's "录制" control, against the server stand-in. */
public class RecordTest extends AppTest {

    /** Categories and recommended essays, a category's list, the search with tips: each opens recording with its text. */
    @Test
    public void essayMarketOpensRecordingWithTheChosenText() {
        newMember();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.btn_record).performClick();
        // the categories arrive before the header is first laid out; each tile still takes a fifth of the row
        ActivityController<EssayMarketActivity> opening = Robolectric.buildActivity(EssayMarketActivity.class, shadowOf(index).getNextStartedActivity()).create();
        ViewGroup tiles = (ViewGroup) ((ViewGroup) ReflectionHelpers.getField(opening.get(), "essayHeaderView")).getChildAt(0);
        // Three categories are expected in the header row before the screen is made visible.
        waitUntil(() -> tiles.getChildCount() == 3);
        Activity market = opening.start().resume().visible().get();
        // recommended essays arrive with the list's load-more
        RecyclerView recommended = market.findViewById(R.id.list_view);
        // row lays out the list at 1080x1920 each poll, so an item becomes visible as soon as it
        // is bound.
        waitUntil(() -> recommended.getAdapter().getItemCount() >= 6 && row(recommended, 0) != null);
        // Each tile is checked against a fifth of the row width with 1 px tolerance; with three
        // categories, two fifths of the row stay empty.
        for (int i = 0; i < 3; i++) assertEquals(tiles.getWidth() / 5f, tiles.getChildAt(i).getWidth(), 1);

        // a category: "散文" lists its two essays; choosing one opens recording with its id and text
        tiles.getChildAt(1).performClick();
        // The second tile is the category described above; started checks the screen it opened is
        // the essay list.
        Activity list = started(market, EssayListActivity.class);
        RecyclerView essays = list.findViewById(R.id.list_view);
        waitUntil(() -> row(essays, 1) != null);
        row(essays, 0).performClick();
        Intent record = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The chosen essay's id and text travel to recording as the "textId" and "text" extras.
        assertEquals(3, record.getLongExtra("textId", 0));
        assertTrue(record.getStringExtra("text").startsWith("燕子去了"));

        // RESULT_OK from recording closes the list and the market
        shadowOf(list).receiveResult(record, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(market).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
        assertTrue(market.isFinishing());
    }

    /** Search: typing shows tips, a tip searches, the found essay opens recording. */
    @Test
    public void essaySearchWithTipsOpensRecording() {
        newMember();
        Activity market = next(Robolectric.buildActivity(IndexActivity.class).setup().get(), R.id.btn_record, EssayMarketActivity.class);
        Activity search = next(market, R.id.search_btn, EssaySearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("雨");
        // The tips list sits in the fragment container, so it is looked up there; the results list
        // is found from the whole screen after a tip is chosen.
        RecyclerView tips = search.findViewById(R.id.fragment_container).findViewById(R.id.list_view);
        waitUntil(() -> row(tips, 0) != null);
        row(tips, 0).performClick();
        RecyclerView found = search.findViewById(R.id.list_view);
        waitUntil(() -> row(found, 0) != null);
        row(found, 0).performClick();
        Intent record = shadowOf(search).getNextStartedActivity();
        // Any positive id is accepted; only the query character must appear in the found text.
        assertTrue(record.getLongExtra("textId", 0) > 0);
        assertTrue(record.getStringExtra("text").contains("雨"));
    }

    /**
     * Recording over an essay: takes with a live level, the maximum from the server's config ends a take, the last
     * take can be deleted, "finish" composes the takes and opens the preview with the recognised lyrics and cover.
     */
    @Test
    public void recordTakesUpToTheMaximumDeleteTheLastThenPreview() throws Exception {
        newMember();
        Activity market = next(Robolectric.buildActivity(IndexActivity.class).setup().get(), R.id.btn_record, EssayMarketActivity.class);
        RecyclerView recommended = market.findViewById(R.id.list_view);
        waitUntil(() -> recommended.getAdapter().getItemCount() > 2 && row(recommended, 1) != null);
        row(recommended, 1).performClick();
        RecordActivity record = started(market, RecordActivity.class);
        String essay = ((TextView) record.findViewById(R.id.tv_text)).getText().toString();
        assertEquals(record.getIntent().getStringExtra("text"), essay);
        TextView duration = record.findViewById(R.id.tv_duration);
        // The counter shows 00:00/01:00 only once the configured maximum of one minute has
        // arrived, so takes wait for it.
        waitUntil(() -> duration.getText().toString().equals("00:00/01:00")); // the maximum from getCreakConfig

        // a first take of two seconds, with its level drawn as it comes
        List<Float> bars = ReflectionHelpers.getField(record.findViewById(R.id.recording_wave_view), "volumeList");
        // The take stops only after its two seconds are fed and the last bar drawn is above 60.
        take(record, 2000, () -> !bars.isEmpty() && bars.get(bars.size() - 1) > 60); // 77 dB of 25..100
        // a second take runs on until the maximum stops it; no more takes then
        take(record, 70_000, null);
        assertEquals("已达到最长录音时间", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A new take is refused with the same toast once the maximum is reached.
        record.findViewById(R.id.btn_record).performClick();
        assertEquals("已达到最长录音时间", ShadowToast.getTextOfLatestToast());
        // deleting the last take goes back to the first; one more take, then finish
        record.findViewById(R.id.btn_delete).performClick();
        // After deleting, the counter goes back to the first take's two seconds.
        assertEquals("00:02/01:00", duration.getText().toString());
        take(record, 2000, null);
        record.findViewById(R.id.btn_finish).performClick();
        // Composing the takes is asynchronous, so the preview intent is polled for with peek, then
        // taken.
        waitUntil(() -> shadowOf(record).peekNextStartedActivity() != null);

        Intent preview = shadowOf(record).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Two 2 s takes of 87 chunks each are 2 * 87 * 4096 = 712704 bytes; at 44100 frames of 4
        // bytes a second that is 4.04 s, so 4040 ms.
        assertEquals(4040, preview.getLongExtra("duration", 0)); // 2 x 87 chunks of 4096 bytes
        Header header = new Header();
        // The composed file's header is read back to check its duration and its body size of 174,
        // one per chunk of the two kept takes.
        try (DataInputStream in = new DataInputStream(new FileInputStream(preview.getStringExtra("file_path")))) {
            header.readFrom(in);
        }
        assertEquals(4040, header.getDuration());
        assertEquals(174, header.getBodySize());
        ArrayList<LyricBean> lyrics = preview.getParcelableArrayListExtra("lyric");
        StringBuilder lyricText = new StringBuilder();
        for (LyricBean lyric : lyrics) lyricText.append(lyric.getText());
        // Punctuation is stripped on both sides, so only the recognised characters must match the
        // essay.
        assertEquals(essay.replaceAll("\\p{P}", ""), lyricText.toString().replaceAll("\\p{P}", ""));
        // A cover with a URL is passed to the preview along with the lyrics.
        assertNotNull(((PhotoBean) preview.getParcelableExtra("cover")).getUrl());

        // the preview published: recording closes with RESULT_OK
        shadowOf(record).receiveResult(preview, Activity.RESULT_OK, null);
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    /** The microphone speaks a loud 440 Hz stereo sine: the bytes given so far, and allowed. */
    private static final AtomicLong FED = new AtomicLong(), BUDGET = new AtomicLong();

    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Once the allowance is used up, a read sleeps 2 ms and returns 0 bytes, so the
            // recording loop keeps polling instead of spinning; an interrupt returns -1.
            if (FED.get() >= BUDGET.get()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return -1;
                }
                return 0;
            }
            // position counts 16-bit samples so far; position / 2 is the frame, so both stereo
            // channels of a frame get the same value.
            long position = FED.get() / 2;
            for (int i = 0; i < size; i += 2, position++) {
                // An amplitude of 10000 out of 32767 at 440 Hz and 44100 frames a second makes the
                // loud tone the level bars measure.
                int v = (int) (10000 * Math.sin((position / 2) * 2 * Math.PI * 440 / 44100));
                // Each sample is written little-endian, low byte first; size is assumed even, as
                // every step writes two bytes.
                buffer[offset + i] = (byte) v;
                buffer[offset + i + 1] = (byte) (v >> 8);
            }
            // FED is checked only at the start of a read, so a single read can overshoot BUDGET;
            // BUDGET is a whole number of 4096-byte chunks, so reads of that size end on it
            // exactly.
            FED.addAndGet(size);
            return size;
        }
    };

    /**
     * One take on the recording screen: the user taps record, speaks for about the given time (whole chunks) and,
     * once the screen shows what is asked, taps again, unless the take ends by itself first.
     */
    static void take(Activity record, long millis, Callable<Boolean> shown) {
        // Permission and source are set on every take, so a take works as the first call of any
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(MICROPHONE);
        View button = record.findViewById(R.id.btn_record);
        // The budget is the time in bytes rounded up to whole 4096-byte chunks: 2000 ms is 352800
        // bytes, and (352800 + 4095) / 4096 = 87 chunks, 356352 bytes.
        BUDGET.set(FED.get() + (millis * 44100 * 4 / 1000 + 4095) / 4096 * 4096);
        button.performClick();
        // Either the allowance is spent and the optional check holds, or the button lost its
        // selected state because the app ended the take, for example at the maximum.
        waitUntil(() -> FED.get() >= BUDGET.get() && (shown == null || shown.call()) || !button.isSelected());
        // The button is tapped again only if the take is still running, so a take the app already
        // stopped is not restarted.
        if (button.isSelected()) button.performClick();
        // The delete button becomes enabled once the take is kept, which marks the take as done.
        waitUntil(() -> record.findViewById(R.id.btn_delete).isEnabled());
        // Closing the allowance keeps the microphone silent until the next take raises it.
        BUDGET.set(FED.get());
    }

    /** The child screen's result, handed to the screen that started it. */
    static void answer(Activity child, Activity parent) {
        // The child's own start intent stands for the request, and its result code and data are
        // passed on as they were set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the control and builds the screen it starts, which must be of the given class. */
    static <T extends Activity> T next(Activity from, int control, Class<T> type) {
        from.findViewById(control).performClick();
        return started(from, type);
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with "a screen started" when the click launched nothing.
        assertNotNull("a screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the new screen through create, start, resume and visible with the intent it
        // was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view at an adapter position (a header counts) once it is laid out, or null. */
    static View row(RecyclerView list, int index) {
        int exactly = View.MeasureSpec.EXACTLY;
        // The list is measured and laid out at a fixed 1080x1920 each call, so items are bound
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        // Null means the position is not bound yet, for example before the adapter has loaded it;
        // callers poll with waitUntil.
        return holder == null ? null : holder.itemView;
    }
}
