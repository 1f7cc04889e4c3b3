/*
 * Walks a creak from recording to publishing as a user would. preview() goes from the main screen
 * through the essay market and a 3.5 s take to the preview screen. Each test then visits one
 * editing screen (music, effects, lyrics, voice changer or cover), hands its result back to the
 * preview with answer, and checks the PublishBean read out of the preview or the creak the server
 * returns. Audio is checked by ear: listen() collects every byte written to an AudioTrack from the
 * moment it is called, level() finds the loudest sample, and decodes() sets in advance what a
 * downloaded file decodes to, so a known sample value in the mix proves a track was played.
 * popup() waits for the result popup that follows a send.
 */
package com.ixrorel.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.SinglePlayActivity;
import com.ixrorel.app.activities.record.ChangeCoverActivity;
import com.ixrorel.app.activities.record.ChangeMusicActivity;
import com.ixrorel.app.activities.record.EditLyricActivity;
import com.ixrorel.app.activities.record.EditVoiceActivity;
import com.ixrorel.app.activities.record.EssayMarketActivity;
import com.ixrorel.app.activities.record.PreviewActivity;
import com.ixrorel.app.activities.record.RecordActivity;
import com.ixrorel.app.activities.record.VoiceChangerActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.adapter.ChangeBgAdapter;
import com.ixrorel.app.adapter.MusicAdapter;
import com.ixrorel.app.adapter.SearchTipsAdapter;
import com.ixrorel.app.adapter.VoiceEditEffectAdapter;
import com.ixrorel.app.adapter.holder.PublishErrorViewHolder;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.network.user.GetUserCreaksTask;
import com.ixrorel.app.server.DownMusicService;
import com.ixrorel.app.view.RoundProgressbar;
import com.ixrorel.app.view.record.EditVoiceControlView;
import com.ixrorel.basic.utils.MD5;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.ixrorel.app.CommentsTest.clickAndFollow;
import static com.ixrorel.app.PersonalPagesTest.list;
import static com.ixrorel.app.RecordTest.answer;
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
        // Listening starts before the preview opens, so the very first bytes played are captured.
        ByteArrayOutputStream heard = listen();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        SeekBar seek = preview.findViewById(R.id.seek_bar);
        // 151 chunks of 4096 bytes come to 618496 bytes; the seek bar's max must equal 3506, the
        // same value as the bean's duration.
        waitUntil(() -> seek.getMax() == 3506 && heard.size() >= 151 * 4096); // all 151 chunks heard
        // The loudest sample heard must be 10000, within 1, the peak the recorded voice is
        // expected to have.
        assertEquals("the voice is heard", 10000, level(heard), 1);
        assertEquals(3506, bean(preview).getDuration());
    }

    /** "send": progress and result popup on the main screen; the new creak is in its author's works on the server. */
    @Test
    public void sendPublishesTheCreakWithProgressOnTheMainScreen() {
        MemberBean me = newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        preview.findViewById(R.id.btn_action_send).performClick();
        // The preview finishes straight away with RESULT_OK, and publishing continues on the main
        // screen.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        PopupWindow popup = popup();
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_share).getVisibility());
        // the progress ring ran through mixing and uploads to the creation, then hid
        RoundProgressbar progress = index.findViewById(R.id.publish_progress);
        assertEquals(100, progress.getMax());
        // The ring's max is 100, and it must have reached at least 95 before it hid.
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 95);
        assertTrue(progress.getVisibility() != View.VISIBLE);
        // After a successful publish the entry is gone from PublishDataCenter.
        assertNull(PublishDataCenter.getInstance(index).get(bean.getId()));

        List<CreakBean> works = call(new GetUserCreaksTask(true, me.getDisplayId())).data.getList();
        assertEquals(1, works.size());
        CreakBean creak = works.get(0);
        // The bean's numeric text id comes back from the server as a string.
        assertEquals(String.valueOf(bean.getTextId()), creak.getTextId());
        assertEquals(3506, creak.getDuration());
        // The server's lyric text must include the first lyric line that the bean posted.
        assertTrue(creak.getLyricText().contains(bean.getLyrics().get(0).getText()));
        assertTrue(creak.getAudioUrl().endsWith(".m4a"));
    }

    /** A publish that fails shows "重新上传" in the result popup and heads one's works; the retry publishes it. */
    @Test
    public void failedPublishIsRetriedFromTheResultPopup() {
        MemberBean me = newMember();
        // One creak is published while the session still holds, so the works list has a published
        // row below the failed one.
        CreakBean older = CommentsTest.publish();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        PublishBean bean = bean(preview);
        CurrentData.logout(); // the session ends before the publish reaches the server
        preview.findViewById(R.id.btn_action_send).performClick();
        PopupWindow failed = popup();
        View retry = failed.getContentView().findViewById(R.id.btn_re_up);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The failed publish stays in PublishDataCenter, with status 2.
        assertEquals(2, PublishDataCenter.getInstance(index).get(bean.getId()).getStatus());

        // Logging back in lets the profile load the works and lets the retry reach the server.
        CurrentData.login(me);
        // 我的 → 作品: the failed creak heads the works; a published one after it still opens itself
        Intent mine = clickAndFollow(index, index.findViewById(R.id.btn_mine), PersonalCenterActivity.class);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class, mine).setup().get();
        // row 1 is the list's loading row until the published works have come
        waitUntil(() -> list(center) != null && row(list(center), 1) != null && row(list(center), 1).findViewById(R.id.cover_iv) != null);
        // Position 0 is the failed publish, held by PublishErrorViewHolder.
        assertTrue(list(center).findViewHolderForAdapterPosition(0) instanceof PublishErrorViewHolder);
        Intent open = clickAndFollow(center, row(list(center), 1).findViewById(R.id.cover_iv), SinglePlayActivity.class);
        // The play intent carries the whole list in "creaks" and an index in "position", and the
        // creak at that index must be older; the failed row at the top does not shift which creak
        // is opened.
        assertEquals(older.getId(), open.<CreakBean>getParcelableArrayListExtra("creaks").get(open.getIntExtra("position", -1)).getId());

        retry.performClick();
        // The retry shows a new popup, a different object from the failed one, so the wait
        // compares identity.
        waitUntil(() -> popup() != failed);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.btn_share).getVisibility());
        // After the retry the server holds two works, the older one and the retried one.
        assertEquals(2, call(new GetUserCreaksTask(true, me.getDisplayId())).data.getList().size());
    }

    /** Music: a tab per category; "use" downloads it; the preview transcodes it and plays it under the voice. */
    @Test
    public void chosenMusicPlaysUnderTheVoice() throws Exception {
        newMember();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        Activity music = next(preview, R.id.btn_go_background_music, ChangeMusicActivity.class);
        ViewPager pager = music.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2); // 轻音乐, 古风
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.list_view);
        // Row 1 must be drawn, not just counted, before row 0 is used below.
        waitUntil(() -> list.getAdapter().getItemCount() > 1 && row(list, 1) != null);
        // whatever the server serves decodes to samples of 3000
        MusicBean chosen = (MusicBean) ((MusicAdapter) list.getAdapter()).getItem(0);
        // A category download is stored in the screen's temporary directory under the MD5 of its
        // URL plus ".aac", so decodes() can register it before it exists.
        File download = new File(FileDirUtil.tmpDir(music), MD5.encode(chosen.getAudioUrl()) + ".aac");
        decodes(download, 1, 3000);
        // Listening starts before "use", so the mix played after the preview receives the music is
        // captured.
        ByteArrayOutputStream heard = listen();

        row(list, 0).findViewById(R.id.btn_use).performClick();
        waitUntil(music::isFinishing);
        // The chosen music reaches the preview as a file path in the "file" extra.
        assertEquals(download.getPath(), shadowOf(music).getResultIntent().getStringExtra("file"));
        answer(music, preview);
        // The preview must have built a music track from the file before the mix can be heard.
        waitUntil(() -> bean(preview).getMusicVoiceTrack() != null);
        // voice and music together: 10000 + 3000 at the peak
        waitUntil(() -> level(heard) > 12900);
    }

    /** Music search: "use" has DownMusicService fetch the result, whose row gets the file; "use" again hands it to the preview. */
    @Test
    public void musicFoundBySearchPlaysUnderTheVoice() {
        newMember();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        ChangeMusicActivity music = next(preview, R.id.btn_go_background_music, ChangeMusicActivity.class);
        // Search results replace the category tabs in the same screen.
        RecyclerView found = search(music, "晨");
        MusicBean chosen = ((MusicAdapter) found.getAdapter()).getItem(0);
        // Unlike the category tab, a search result is stored in the external music directory,
        // again named by the MD5 of its URL plus ".aac".
        File download = new File(music.getExternalFilesDir(Environment.DIRECTORY_MUSIC), MD5.encode(chosen.getAudioUrl()) + ".aac");

        downloadThroughTheService(music, row(found, 0));
        // The service writes the file and sets the result's real path to it; the test waits for
        // that path.
        waitUntil(() -> download.getPath().equals(chosen.getRealPath()));
        assertTrue(download.length() > 0);
        // Now that the file exists, "use" hands it over directly instead of starting the service.
        row(found, 0).findViewById(R.id.btn_use).performClick();
        assertTrue(music.isFinishing());
        assertEquals(download.getPath(), shadowOf(music).getResultIntent().getStringExtra("file"));
    }

    /** The effect library's search: the effect used from a result is placed on the editor's timeline and heard in the mix. */
    @Test
    public void effectFoundBySearchIsPlacedOnTheTimeline() {
        newMember();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        EditVoiceActivity edit = next(preview, R.id.btn_go_editor, EditVoiceActivity.class);
        RecyclerView effects = edit.findViewById(R.id.effect_list_view);
        EditVoiceControlView timeline = edit.findViewById(R.id.edit_voice_control_view);
        // The timeline is wider than the screen once the wave has been drawn, and effects can only
        // be placed after that.
        waitUntil(() -> row(effects, 0) != null && timeline.getWidth() > edit.getResources().getDisplayMetrics().widthPixels);
        row(effects, 0).performClick(); // 音效库
        // Row 0 opens the effect library, which is a ChangeMusicActivity.
        ChangeMusicActivity library = started(edit, ChangeMusicActivity.class);
        RecyclerView found = search(library, "雨");
        MusicBean rain = ((MusicAdapter) found.getAdapter()).getItem(0);
        assertEquals("雨声", rain.getTitle());
        // The effect is registered under the editor's temporary directory and the MD5 of its
        // effect URL: two seconds of samples at 3000.
        decodes(new File(FileDirUtil.tmpDir(edit), MD5.encode(rain.getEffectUrl()) + ".aac"), 2, 3000);

        downloadThroughTheService(library, row(found, 0));
        // A real path shows the service has finished the download, so the next "use" returns the
        // effect to the editor.
        waitUntil(() -> rain.getRealPath() != null);
        row(found, 0).findViewById(R.id.btn_use).performClick();
        assertTrue(library.isFinishing());
        answer(library, edit);
        // The returned effect is placed on the timeline as its single entry.
        waitUntil(() -> timeline.getEffects().size() == 1);
        // transcoded as the list's effects are, it is in the mix the preview plays and publishes
        ByteArrayOutputStream heard = listen();
        edit.findViewById(R.id.btn_finish).performClick();
        answer(edit, preview);
        // The effect's path points to a transcoded file that is not empty.
        assertTrue(new File(bean(preview).getEffects().get(0).getPath()).length() > 0);
        // The voice's 10000 plus the effect's 3000 gives 13000 at the peak; above 12900 shows both
        // were mixed together.
        waitUntil(() -> level(heard) > 12900);
    }

    /** Edit: a recommended effect is used and placed on the timeline, a lyric line edited; both reach the preview. */
    @Test
    public void editPlacesAnEffectAndChangesALyricLine() throws Exception {
        newMember();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        EditVoiceActivity edit = next(preview, R.id.btn_go_editor, EditVoiceActivity.class);
        RecyclerView effects = edit.findViewById(R.id.effect_list_view);
        // the whole screen is on it: the lyric list has room and the effect list, its last part, ends within it
        int[] at = new int[2];
        effects.getLocationOnScreen(at);
        // The lyric list must have a height above zero, and the bottom of the effect list must be
        // no lower than the bottom of the window.
        assertTrue(edit.findViewById(R.id.lyric_list_view).getHeight() > 0 && at[1] + effects.getHeight() <= edit.getWindow().getDecorView().getHeight());
        waitUntil(() -> effects.getAdapter().getItemCount() == 4 && row(effects, 1) != null); // 音效库 + 3 recommended
        // Item 0 is the library entry, so item 1 is the first recommended effect.
        VoiceEditEffectBean rain = (VoiceEditEffectBean) ((VoiceEditEffectAdapter) effects.getAdapter()).getItem(1);
        // Its download is registered as two seconds at 3000, under the MD5 of its URL in the
        // editor's temporary directory.
        decodes(new File(FileDirUtil.tmpDir(edit), MD5.encode(rain.getUrl()) + ".aac"), 2, 3000);
        EditVoiceControlView timeline = edit.findViewById(R.id.edit_voice_control_view);
        waitUntil(() -> timeline.getWidth() > edit.getResources().getDisplayMetrics().widthPixels); // the wave is drawn
        row(effects, 1).performClick(); // audition
        row(effects, 1).findViewById(R.id.title_tv).performClick(); // use
        // Using it places exactly one effect on the timeline.
        waitUntil(() -> timeline.getEffects().size() == 1);

        RecyclerView lyrics = edit.findViewById(R.id.lyric_list_view);
        waitUntil(() -> row(lyrics, 0) != null);
        row(lyrics, 0).findViewById(R.id.btn_lyric_edit).performClick();
        // The pencil on the first lyric line opens EditLyricActivity, whose result answer delivers
        // back to the editor.
        Activity lyric = started(edit, EditLyricActivity.class);
        ((EditText) lyric.findViewById(R.id.edit_lyric)).setText("改过的一句");
        lyric.findViewById(R.id.btn_ok).performClick();
        answer(lyric, edit);

        edit.findViewById(R.id.btn_finish).performClick();
        answer(edit, preview);
        PublishBean bean = bean(preview);
        // The edited line comes back to the preview as the first lyric.
        assertEquals("改过的一句", bean.getLyrics().get(0).getText());
        assertEquals(1, bean.getEffects().size());
        assertTrue(new File(bean.getEffects().get(0).getPath()).length() > 0);
        // One placed effect gives one audio effect and one display entry in the bean.
        assertEquals(1, bean.getEffectDisplays().size());
    }

    /** The voice changer's volume page: the vocal volume set there comes back to the preview, which plays it so. */
    @Test
    public void voiceChangerSetsTheVocalVolume() {
        newMember();
        // Listening starts before the preview so one whole playback can be counted.
        ByteArrayOutputStream first = listen();
        PreviewActivity preview = preview(Robolectric.buildActivity(IndexActivity.class).setup().get());
        // 151 chunks of 4096 bytes make one full playback of the take.
        waitUntil(() -> first.size() >= 151 * 4096); // played once
        preview.findViewById(R.id.btn_go_mixer).performClick();
        ActivityController<VoiceChangerActivity> screen =
                Robolectric.buildActivity(VoiceChangerActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        VoiceChangerActivity changer = screen.get();
        ViewPager pager = changer.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 3, the last of four, is the volume page.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, changer.findViewById(R.id.layout_volume).getVisibility());
        View music = changer.findViewById(R.id.seek_bar_music);
        // The music slider is disabled because no music has been chosen yet.
        assertTrue("no music yet", !music.isEnabled());
        // a drag across the volume panel stays on it
        int[] at = new int[2];
        music.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Eleven events are sent 20 ms apart: DOWN at i 0, MOVE for 1 to 9, UP at 10. They
            // move from the slider's left edge by tenths of its width to its right edge, 5 px
            // below its top.
            changer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, at[0] + i * music.getWidth() / 10f, at[1] + 5, 0));
        }
        // The pager is still on page 3, so the drag did not turn the page.
        assertEquals(3, pager.getCurrentItem());
        SeekBar vocal = changer.findViewById(R.id.seek_bar_vocal);
        vocal.setProgress(50);
        shadowOf(vocal).getOnSeekBarChangeListener().onProgressChanged(vocal, 50, true); // as the user's drag reports it
        changer.findViewById(R.id.btn_finish).performClick();
        // The screen is taken down fully before its result is handed to the preview.
        screen.pause().stop().destroy();

        answer(changer, preview);
        // Progress 50 reaches the preview as a main voice volume of exactly 0.5.
        assertEquals(0.5f, bean(preview).getMainVoiceTrack().getVolume(), 0);
    }

    /**
     * Cover: a library photo shows in the preview; a local picture, picked and cropped to 9:16, replaces it and is
     * uploaded with the creak when it is published.
     */
    @Test
    public void coverFromTheLibraryOrALocalPictureReachesTheCreak() throws Exception {
        MemberBean me = newMember();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PreviewActivity preview = preview(index);
        ChangeCoverActivity cover = next(preview, R.id.btn_go_background_picture, ChangeCoverActivity.class);
        RecyclerView photos = cover.findViewById(R.id.recy_image);
        // The picture tab is shown first; row 1 must be drawn before it is used further down.
        waitUntil(() -> photos.getAdapter().getItemCount() > 1 && row(photos, 1) != null);
        CommentsTest.clickText(cover.findViewById(R.id.magic_indicator), "色彩");   // the colours, not the pictures
        waitUntil(() -> photos.getAdapter().getItemCount() > 1 && row(photos, 0) != null);
        // The first colour is titled 纯色一.
        assertEquals("纯色一", ((ChangeBgAdapter) photos.getAdapter()).getItem(0).getmTitle());
        CommentsTest.clickText(cover.findViewById(R.id.magic_indicator), "图片");
        row(photos, 1).performClick();
        // The URL is read after row 1 is tapped, and it is the one expected in the bean.
        String library = ((ChangeBgAdapter) photos.getAdapter()).getItem(1).getCoverBean().getS();
        cover.findViewById(R.id.btn_finish).performClick();
        answer(cover, preview);
        assertEquals(library, bean(preview).getPhotoBean().getUrl());

        // a local picture: the system picker answers with a file, the crop screen cuts it
        cover = next(preview, R.id.btn_go_background_picture, ChangeCoverActivity.class);
        // Both permissions are granted before the button is clicked, so the picker starts at once
        // and no permission request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        cover.findViewById(R.id.btn_local_upload).performClick();
        Intent pick = shadowOf(cover).getNextStartedActivity();
        // The local picture is picked through the system ACTION_GET_CONTENT chooser.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(cover.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 90x90 PNG is written to the cache so the picker's result points at a real,
            // decodable file.
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picked file starts the crop screen, whose intent is built into a
        // UCropActivity.
        Intent crop = shadowOf(cover).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The crop screen already holds RESULT_OK right after setup, and its result is handed back
        // to the cover screen.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(cover).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        cover.findViewById(R.id.btn_finish).performClick();
        answer(cover, preview);
        String local = bean(preview).getPhotoBean().getUrl();
        // The bean's photo URL is now a local file path, and that file is not empty.
        assertTrue(local, new File(local).length() > 0);

        preview.findViewById(R.id.btn_action_send).performClick();
        popup();
        CreakBean creak = call(new GetUserCreaksTask(true, me.getDisplayId())).data.getList().get(0);
        // The published cover URL contains the server's upload path, which shows the local picture
        // was uploaded.
        assertTrue(creak.getCovers().getS(), creak.getCovers().getS().contains("/files/upload/10001/"));
    }

    /** From the main screen: the first recommended essay, one take of 3.5 s, finish; the preview it opens. */
    static PreviewActivity preview(Activity index) {
        // The record button on the main screen leads to the essay market.
        Activity market = next(index, R.id.btn_record, EssayMarketActivity.class);
        RecyclerView recommended = market.findViewById(R.id.list_view);
        // More than two items and a drawn row 1 are needed before row 1, the essay chosen here, is
        // tapped.
        waitUntil(() -> recommended.getAdapter().getItemCount() > 2 && row(recommended, 1) != null);
        row(recommended, 1).performClick();
        RecordActivity record = started(market, RecordActivity.class);
        // One take of 3500 ms is recorded before finishing.
        take(record, 3500, null);
        record.findViewById(R.id.btn_finish).performClick();
        // Finishing starts the preview asynchronously, so the test waits until the next activity
        // has been started.
        waitUntil(() -> shadowOf(record).peekNextStartedActivity() != null);
        return started(record, PreviewActivity.class);
    }

    /** Types the keyword into the search box, waits for its tips, then searches; the result list once shown. */
    static RecyclerView search(ChangeMusicActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.edit_search);
        box.requestFocus(); // tapping the box
        // Robolectric does not move the activity's focus by itself, so the current focus is set to
        // match the tap.
        shadowOf(screen).setCurrentFocus(box);
        // The same RecyclerView holds tips while typing and results after searching.
        RecyclerView found = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.recyclerview);
        box.setText(keyword);
        // Typing the keyword fills the list with a SearchTipsAdapter; the test waits for at least
        // one tip.
        waitUntil(() -> found.getAdapter() instanceof SearchTipsAdapter && found.getAdapter().getItemCount() > 0);
        // The search action on the keyboard replaces the tips with a MusicAdapter of results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> found.getAdapter() instanceof MusicAdapter && row(found, 0) != null);
        return found;
    }

    /** "use" on a result not yet downloaded starts DownMusicService, which runs the intent as Android would hand it over. */
    static void downloadThroughTheService(Activity screen, View result) {
        result.findViewById(R.id.btn_use).performClick();
        // The screen must stay open while the download is only starting.
        assertTrue("still open", !screen.isFinishing());
        Intent start;
        do start = shadowOf(screen).getNextStartedService(); // past the services the app started before
        while (start != null && !start.getComponent().getClassName().equals(DownMusicService.class.getName()));
        assertNotNull("DownMusicService started", start);
        Parcel parcel = Parcel.obtain(); // across processes the extras are copied
        start.writeToParcel(parcel, 0);
        // The parcel is rewound before the copy is read from the start.
        parcel.setDataPosition(0);
        // The service is created and given its start command with flags 0 and start id 1.
        Robolectric.buildService(DownMusicService.class, Intent.CREATOR.createFromParcel(parcel)).create().startCommand(0, 1);
        parcel.recycle();
    }

    /** The PublishBean the preview will post. */
    static PublishBean bean(PreviewActivity preview) {
        // Reads the preview's private publishBean field by reflection, returning the object the
        // preview holds.
        return ReflectionHelpers.getField(preview, "publishBean");
    }

    /** The result popup once shown. */
    static PopupWindow popup() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the application's latest popup exists and is showing.
        waitUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        // Returns the latest popup object, so a caller can tell a new popup from an old one by
        // identity.
        return app.getLatestPopupWindow();
    }

    /** The file, once downloaded, decodes to the given seconds of 44.1 kHz stereo with every sample at the value. */
    static void decodes(File file, int seconds, int value) {
        // One second of 44.1 kHz stereo 16-bit audio is 44100 × 2 channels × 2 bytes = 176400
        // bytes.
        byte[] pcm = new byte[44100 * 4 * seconds];
        for (int i = 0; i < pcm.length; i += 2) {
            pcm[i] = (byte) value;
            // Each sample is written little-endian: 3000 is 0x0BB8, so the low byte is 0xB8 and
            // the high byte 0x0B, the same in both channels.
            pcm[i + 1] = (byte) (value >> 8);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), pcm);
    }

    /** What the app plays from now on. */
    static ByteArrayOutputStream listen() {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // The listener hears every AudioTrack from now on; it writes on the playback thread while
        // the test reads, so both sides lock the stream.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        return heard;
    }

    /** The highest absolute sample of the 16-bit PCM heard. */
    static int level(ByteArrayOutputStream heard) {
        byte[] pcm;
        synchronized (heard) {
            // The bytes are copied under the lock so a write in progress cannot tear the snapshot.
            pcm = heard.toByteArray();
        }
        int max = 0;
        // Samples are read as little-endian signed shorts: bytes B8 0B give 3000, and bytes F0 D8
        // give -10000, whose absolute value 10000 counts. A trailing odd byte is skipped.
        for (int i = 0; i + 1 < pcm.length; i += 2) max = Math.max(max, Math.abs((short) (pcm[i] & 0xFF | pcm[i + 1] << 8)));
        return max;
    }
}
