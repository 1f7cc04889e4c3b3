/*
 * Editing screen for a recording carried in a PublishBean: it draws the main voice track's
 * waveform, lists its lyrics, and lets the user place sound effects on a timeline and change their
 * range and volume. The setup steps depend on each other. onFindView builds effectListController,
 * onInitData reads the bean and starts the waveform job, and onInitView passes that bean to
 * mixingController and builds playController. mixingController holds the effect placements: the
 * effect list adds to it, and the control view and volume seek bar change or remove entries by
 * shared id. Finish serializes it into the returned bean. Tapping a lyric seeks playback, and
 * playback progress highlights and scrolls the lyric list.
 */
package com.ixrorel.app.activities.record;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.EditLyricAdapter;
import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.bean.record.EditControlEffectBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.bean.record.VoiceEditEffectBean;
import com.ixrorel.app.controller.AudioMixingPlayController;
import com.ixrorel.app.controller.EditVoiceListController;
import com.ixrorel.app.controller.EditVoicePlayController;
import com.ixrorel.app.error.PointException;
import com.ixrorel.app.library.BaseActivity;
import com.ixrorel.app.library.util.FileDirUtil;
import com.ixrorel.app.tool.WaveDrawTool;
import com.ixrorel.app.tool.WavePointTool;
import com.ixrorel.app.view.record.EditVoiceControlView;
import com.ixrorel.app.view.record.PlayMarkView;
import com.ixrorel.app.view.ware.EditorWaveView;
import com.ixrorel.basic.log.Log;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.recycler.PaddingDecoration;
import com.ixrorel.basic.recycler.SpacesDecoration;
import com.ixrorel.basic.utils.DeviceUtil;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.utils.UIUtils;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditVoiceActivity extends BaseActivity implements EditVoiceListController.Listener {
    private static final String TAG = "EditVoiceActivity";
    private EditVoicePlayController playController;
    private EditVoiceListController effectListController;
    /**
     * Created with the activity and shared by every edit path. Its serialization() builds the
     * PublishBean returned on Finish.
     */
    private AudioMixingPlayController mixingController = new AudioMixingPlayController();

    private EditorWaveView waveView;
    private ImageView deleteBtn;
    private View layoutPlayControl, layoutVolumeControl;
    private SeekBar volumeSeekBar;
    private EditVoiceControlView voiceControlView;
    private EditLyricAdapter lyricAdapter;
    private RecyclerView lyricListView;
    private PublishBean publishBean;
    private PlayMarkView playMarkView;
    private ImageView volumeBtn;

    private static final int REQUEST_CODE_CHANGE_LYRIC = 1;
    /**
     * Results for this code are expected to carry a MusicBean under "bean". onActivityResult turns
     * it into a downloadable effect.
     */
    public static final int REQUEST_CODE_ADD_BEAN = 2;

    @Override
    protected void onInitView() {
        // Requires publishBean, which is read in onInitData.
        mixingController.setSource(publishBean);

        playController = new EditVoicePlayController(mixingController, findViewById(R.id.root_view));

        // effectListController was built in onFindView; it must exist before this call.
        effectListController.initView();
        lyricAdapter = new EditLyricAdapter();
        lyricAdapter.setItems(publishBean.getLyrics());
        lyricListView.addItemDecoration(new SpacesDecoration(1, (int) UIUtils.dip2px(context, 10)));
        lyricListView.addItemDecoration(new PaddingDecoration(1, 0, (int) UIUtils.dip2px(context, 20)));
        lyricListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Zero durations and no change animations make notifyItemChanged updates from lyric
        // selection and playback redraw at once, without a cross-fade. The cast relies on the
        // default animator being a SimpleItemAnimator.
        if (lyricListView.getItemAnimator() != null) {
            lyricListView.getItemAnimator().setAddDuration(0);
            lyricListView.getItemAnimator().setChangeDuration(0);
            lyricListView.getItemAnimator().setMoveDuration(0);
            lyricListView.getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator) lyricListView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        lyricListView.setAdapter(lyricAdapter);
        // Restores the effect blocks previously saved in the bean onto the timeline.
        voiceControlView.setEffects(publishBean.getEffectDisplays());

        // Delete and volume stay disabled until onSelectedChanged reports a selected effect.
        deleteBtn.setEnabled(false);
        volumeBtn.setEnabled(false);
    }

    @Override
    protected void onFindView() {
        playMarkView = findViewById(R.id.view_editor_wave_mark);

        waveView = findViewById(R.id.view_editor_wave);
        voiceControlView = findViewById(R.id.edit_voice_control_view);

        lyricListView = findViewById(R.id.lyric_list_view);

        volumeSeekBar = findViewById(R.id.seek_bar);
        volumeBtn = findViewById(R.id.btn_volume);
        deleteBtn = findViewById(R.id.btn_delete);

        RecyclerView effectListView = findViewById(R.id.effect_list_view);
        // Built here so that onInitView and onSetListener can use it.
        effectListController = new EditVoiceListController(this, effectListView);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_voice;
    }

    @Override
    protected boolean onInitData() {
        publishBean = getIntent().getParcelableExtra("publish_bean");
        layoutPlayControl = findViewById(R.id.layout_play_control);
        layoutVolumeControl = findViewById(R.id.layout_volume_control);
        // Starts the delayed background job that computes and draws the main track waveform.
        drawVoiceWave();
        return true;
    }

    @Override
    protected void onSetListener() {
        effectListController.setListener();
        effectListController.setControllerListener(this);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the last value the user dragged to. It is applied once, when tracking stops,
            // rather than on every step. Example: progress 75 becomes volume 0.75.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume changes need a selected effect, whose id keys the entry in
                // mixingController.
                if (voiceControlView.getCurrent() == null) {
                    UIToast.show(context, "内部错误");
                    return;
                }
                String id = voiceControlView.getCurrent().getId();
                mixingController.changeEditEffectVolume(id, progress / 100f);
            }
        });
        // A tap on the edit button opens EditLyricActivity with the line's text and position. Any
        // other tap selects the line and seeks to its start. It does this by replaying a seek-bar
        // drag (start tracking, seek, stop tracking), updates the play position, and marks the
        // line's start–end span on playMarkView.
        lyricAdapter.setOnItemClickListener(lyricListView, (view, position) -> {
            LyricBean lyricBean = lyricAdapter.getItem(position);
            if (lyricBean == null) {
                return;
            }
            if (view.getId() == R.id.btn_lyric_edit) {
                Intent intent = new Intent(context, EditLyricActivity.class);
                intent.putExtra("text", lyricBean.getText());
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_LYRIC);
            } else {
                lyricAdapter.setSelectedPosition(position);
                playController.onStartTrackingTouch();
                playController.onSeekProgressChanged(lyricBean.getStart(), true);
                playController.onStopTrackingTouch();
                playController.onPlayProgressChanged(lyricBean.getStart());
                playMarkView.setDuration(lyricBean.getStart(), lyricBean.getEnd());
            }
        });
        // Progress reported by seeking is ignored. Playback progress, offset by 10, picks the
        // current lyric row. A negative return skips scrolling, and runOnUiThread keeps the scroll
        // on the main thread.
        playController.setPlayProgressChangedListener((progress, isSeek) -> {
            if (isSeek) {
                return;
            }
            int position = lyricAdapter.setPlayPosition(progress + 10);
            if (position >= 0) {
                runOnUiThread(() -> lyricListView.scrollToPosition(computePositionOffset(position)));
            }
        });

        voiceControlView.setEditListener(new EditVoiceControlView.EditListener() {
            @Override
            public void onSelectedChanged(EditControlEffectBean effectBean, boolean isSelected) {
                deleteBtn.setEnabled(isSelected);
                volumeBtn.setEnabled(isSelected);
                voiceControlView.setEnabled(false);
                // The seek bar is refreshed only while the volume panel is visible; otherwise
                // showVolumeLayout loads it on opening. Example: stored volume 0.6 shows as 60.
                if (isSelected && layoutVolumeControl.getVisibility() == View.VISIBLE) {
                    String id = effectBean.getId();
                    volumeSeekBar.setProgress((int) (mixingController.getEditEffect(id).getVolume() * 100));
                }
            }

            @Override
            public void onDelete(EditControlEffectBean effectBean) {
                deleteBtn.setEnabled(false);
                volumeBtn.setEnabled(false);
                // Removes the mixer entry with the same id the control view used when the effect
                // was added.
                mixingController.removeEditEffect(effectBean.getId());
            }

            @Override
            public void onEffectRangeChanged(EditControlEffectBean effectBean, int left, int right) {
                // Keeps the mixer's placement in step with the block the user dragged, looked up
                // by id.
                mixingController.changeEditEffect(effectBean.getId(), left, right);
            }
        });
    }

    @Override
    protected void onRequestData() {
        effectListController.getEffects();
    }

    @Override
    protected void onDestroy() {
        // Controllers are released before super.onDestroy().
        effectListController.release();
        mixingController.release();
        playController.release();
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_delete:
                voiceControlView.deleteCurrent();
                break;
            case R.id.btn_play:
                playController.start();
                break;
            case R.id.btn_volume:
                showVolumeLayout();
                break;
            case R.id.btn_volume_close:
                hideVolumeLayout();
                break;
            case R.id.btn_finish:
                // Builds the result from the mixer's state plus the control view's current effect
                // blocks, and returns it under the same "publish_bean" key this screen read on
                // start.
                PublishBean publishBean = mixingController.serialization();
                publishBean.setEffectDisplays(voiceControlView.getEffects());
                Intent intent = new Intent();
                intent.putExtra("publish_bean", publishBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHANGE_LYRIC && data != null) {
            // -1 is the default when the extra is missing; it fails the bounds check, so nothing
            // changes.
            int position = data.getIntExtra("position", -1);
            if (position < 0 || position >= publishBean.getLyrics().size()) {
                return;
            }
            // Replaces the text inside publishBean's lyric list in place, then redraws only that
            // row.
            publishBean.getLyrics().get(position).setText(data.getStringExtra("text"));
            lyricAdapter.notifyItemChanged(position);
        }
        // Ignored unless the result actually contains a "bean" parcel.
        if (requestCode == REQUEST_CODE_ADD_BEAN && data != null && data.getParcelableExtra("bean") != null) {
            MusicBean musicBean = data.getParcelableExtra("bean");
            VoiceEditEffectBean voiceEditEffectBean = new VoiceEditEffectBean();
            // The music id is turned into a string to serve as the effect id; the duration is cast
            // to int.
            voiceEditEffectBean.setId(musicBean.getMusicId() + "");
            voiceEditEffectBean.setUrl(musicBean.getEffectUrl());
            voiceEditEffectBean.setDuration((int) musicBean.getDuration());
            voiceEditEffectBean.setCover(musicBean.getCover());
            // An effect found by search comes as the downloaded aac alone: named as the list names
            // its cache file, it is transcoded by the list's own download before it is placed.
            voiceEditEffectBean.setCacheFile(new File(FileDirUtil.effectsDir(context), MD5.encode(musicBean.getEffectUrl())).getPath());
            voiceEditEffectBean.setDownload(true);
            effectListController.useEffect(-1, voiceEditEffectBean);
        }
    }

    @Override
    public void onEffectSelected(VoiceEditEffectBean bean) {
        try {
            // The control view adds a block with the current time in milliseconds as its id; the
            // mixer reuses that id so later range, volume and delete calls reach the same entry.
            // The left edge minus half the screen width becomes the start time. Example: screen
            // width 1080 gives 540, so a left edge at 740 maps 200 px through pxToDuration. The
            // effect starts at volume 1.
            EditControlEffectBean editControlEffectBean = voiceControlView.addEffect(System.currentTimeMillis() + "", bean.getDuration());
            int start = WaveDrawTool.pxToDuration(context, editControlEffectBean.getLeft() - (DeviceUtil.getScreenSize(context).widthPixels >> 1));
            int duration = WaveDrawTool.pxToDuration(context, editControlEffectBean.getWidth());
            mixingController.addEditEffect(editControlEffectBean.getId(), bean.getCacheFile(), start, duration, 1);
        } catch (PointException e) {
            // The PointException message is shown as a toast on the main thread through observeOn.
            // Other exceptions are only printed.
            mCompositeDisposable.add(Observable.just(e.getMessage())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> UIToast.show(context, o)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制主音轨的音量波形
     */
    private void drawVoiceWave() {
        // After 200 ms, volumes are read from the main track file on the ThreadOffice executor and
        // handed to waveView there. The main thread then re-lays out and redraws the view. Errors
        // are logged only. The 1 returned from map just carries the signal to the next stage.
        mCompositeDisposable.add(Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(aLong -> {
                    WavePointTool wavePointTool = new WavePointTool();
                    List<Float> volumes = wavePointTool.getLvmVolume(publishBean.getMainVoiceTrack().getPath());
                    waveView.setVolumes(volumes);
                    return 1;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    waveView.requestLayout();
                    waveView.invalidate();
                }, e -> Log.i(TAG, e)));
    }

    private void showVolumeLayout() {
        // The panel needs a selected effect whose volume can be loaded. INVISIBLE rather than GONE
        // keeps both panels' layout space while they are swapped.
        if (voiceControlView.getCurrent() == null) {
            UIToast.show(context, "系统错误");
            return;
        }
        String id = voiceControlView.getCurrent().getId();
        volumeSeekBar.setProgress((int) (mixingController.getEditEffect(id).getVolume() * 100));
        layoutVolumeControl.setVisibility(View.VISIBLE);
        layoutPlayControl.setVisibility(View.INVISIBLE);
    }

    private void hideVolumeLayout() {
        layoutVolumeControl.setVisibility(View.INVISIBLE);
        layoutPlayControl.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses a scroll target so that scrollToPosition, which scrolls just far enough to show its
     * target, leaves newPosition near the middle. It pushes the target half the visible span past
     * newPosition, away from the nearer edge. Example: visible rows 10 to 16 give an offset of 3.
     * Row 20 becomes 23, row 12 becomes 9, and row 14 becomes 17. The result is clamped to 0
     * through the last index.
     */
    public int computePositionOffset(int newPosition) {
        int head = lyricListView.getChildLayoutPosition(lyricListView.getChildAt(0));
        int tail = lyricListView.getChildLayoutPosition(lyricListView.getChildAt(lyricListView.getChildCount() - 1));
        int maxPosition = lyricAdapter.getItemCount() - 1;

        int offset = (tail - head) / 2;

        if (head > newPosition) {
            newPosition -= offset;
        } else if (tail < newPosition) {
            newPosition += offset;
        } else {
            if ((tail - newPosition) > (newPosition - head)) {
                newPosition -= offset;
            } else {
                newPosition += offset;
            }
        }
        if (newPosition < 0) {
            newPosition = 0;
        } else if (newPosition > maxPosition) {
            newPosition = maxPosition;
        }

        return newPosition;
    }
}
