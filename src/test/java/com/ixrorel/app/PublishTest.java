package com.ixrorel.app;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.PreviewActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.GetUserCreaksTask;
import com.ixrorel.basic.bean.ResponseDataBean;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static com.ixrorel.app.RecordTest.next;
import static com.ixrorel.app.RecordTest.row;
import static com.ixrorel.app.RecordTest.started;
import static com.ixrorel.app.RecordTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview, edit and publish, reached from recording as a user would, against the server stand-in. */
public class PublishTest extends AppTest {

    /** The preview plays the whole recorded voice as it was recorded, with the seek bar over its length. */
    @Test
    public void previewPlaysTheRecording() {
        newMember();
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        SeekBar seek = preview.findViewById(R.id.seek_bar);
        waitUntil(() -> seek.getMax() == 3506 && heard.size() == 151 * 4096); // 151 chunks of 4096 bytes, all heard
        synchronized (heard) {
            assertEquals("the voice is heard", 10000, level(heard.toByteArray()), 1);
        }
        assertEquals(3506, bean(preview).getDuration());
    }

    /**
     * "send": the main screen shows the publish progress and the result popup, the pending publish is gone, and the
     * new creak is in its author's works on the server with the essay, the lyrics and the cover.
     */
    @Test
    public void sendPublishesTheCreakWithProgressOnTheMainScreen() {
        MemberBean me = newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        preview.findViewById(R.id.btn_action_send).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        View progress = index.findViewById(R.id.publish_progress);
        waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        PopupWindow popup = popup();
        assertTrue(popup.getContentView().findViewById(R.id.btn_share).getVisibility() == View.VISIBLE);
        assertTrue(progress.getVisibility() != View.VISIBLE);
        assertNull(PublishDataCenter.getInstance(index).get(bean.getId()));

        List<CreakBean> works = call(new GetUserCreaksTask(true, me.getDisplayId())).data.getList();
        assertEquals(1, works.size());
        CreakBean creak = works.get(0);
        assertEquals(String.valueOf(bean.getTextId()), creak.getTextId());
        assertEquals(3506, creak.getDuration());
        assertTrue(creak.getLyricText().contains(bean.getLyrics().get(0).getText()));
        assertNotNull(creak.getCovers());
        assertTrue(creak.getAudioUrl().endsWith(".m4a"));
    }

    /** A publish that fails shows "重新上传" in the result popup; the retry publishes it. */
    @Test
    public void failedPublishIsRetriedFromTheResultPopup() {
        MemberBean me = newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        CurrentData.logout(); // the session ends before the publish reaches the server
        preview.findViewById(R.id.btn_action_send).performClick();
        PopupWindow failed = popup();
        View retry = failed.getContentView().findViewById(R.id.btn_re_up);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(2, PublishDataCenter.getInstance(index).get(bean.getId()).getStatus());

        CurrentData.login(me);
        retry.performClick();
        waitUntil(() -> popup() != failed);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.btn_share).getVisibility());
        assertEquals(1, call(new GetUserCreaksTask(true, me.getDisplayId())).data.getList().size());
    }

    /** From the main screen: the first recommended essay, one take of 3.5 s, finish; the preview it opens. */
    static PreviewActivity preview(Activity index) {
        Activity market = next(index, R.id.btn_record, EssayMarketActivity.class);
        RecyclerView recommended = market.findViewById(R.id.list_view);
        waitUntil(() -> recommended.getAdapter().getItemCount() > 2 && row(recommended, 1) != null);
        row(recommended, 1).performClick();
        RecordActivity record = started(market, RecordActivity.class);
        take(record, 3500, null);
        record.findViewById(R.id.btn_finish).performClick();
        waitUntil(() -> shadowOf(record).peekNextStartedActivity() != null);
        return started(record, PreviewActivity.class);
    }

    /** The PublishBean the preview will post. */
    static PublishBean bean(PreviewActivity preview) {
        return ReflectionHelpers.getField(preview, "publishBean");
    }

    /** The result popup once shown. */
    static PopupWindow popup() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The highest absolute sample of 16-bit PCM. */
    static int level(byte[] pcm) {
        int max = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) max = Math.max(max, Math.abs((short) (pcm[i] & 0xFF | pcm[i + 1] << 8)));
        return max;
    }
}
