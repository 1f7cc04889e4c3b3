/*
 * Lets the user pick the audio source used for recording from a radio group. onInitView checks the
 * button for the stored value. onSetListener then attaches the listener that saves each new
 * choice. BaseActivity runs onInitView before onSetListener, so the first check does not trigger a
 * save. getAudioSource and getButtonId map between button ids and MediaRecorder.AudioSource
 * constants in both directions.
 */
package com.ixrorel.app.library.activity;

import android.media.MediaRecorder;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.R;
import com.ixrorel.app.library.bean.LocalConfigBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.view.LocalConfigItemView;
import com.ixrorel.basic.cache.SystemDefaults;
import com.ixrorel.basic.gson.GsonUtil;

/**
 * 本地配置
 * 选择录音使用的音源，保存在 SystemDefaults 的 local_config 中，录音时读取
 */
public class LocalConfigActivity extends BaseWhiteActivity {

    private LocalConfigItemView mAudioSourceItem;
    private RadioGroup mAudioSourceGroup;

    @Override
    protected int getContentView() {
        return R.layout.activity_local_config;
    }

    @Override
    protected void onFindView() {
        mAudioSourceItem = findViewById(R.id.item_audio_source);
        mAudioSourceGroup = findViewById(R.id.radio_audio_source);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {
        ((TextView) findViewById(R.id.tv_center)).setText("本地配置");
        int audioSource = CurrentData.getLocalConfig().getAudioSource();
        // Any source not listed maps to rb_source_default; a null result happens only when the
        // layout lacks that id, which leaves nothing checked and the summary text unchanged.
        RadioButton button = mAudioSourceGroup.findViewById(getButtonId(audioSource));
        if (button != null) {
            button.setChecked(true);
            mAudioSourceItem.setContent(button.getText().toString());
        }
    }

    @Override
    protected void onSetListener() {
        // RadioGroup reports -1 when the check is cleared; findViewById then finds nothing and the
        // guard returns without saving.
        mAudioSourceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton button = group.findViewById(checkedId);
            if (button == null || !button.isChecked()) {
                return;
            }
            // The choice is saved first, then the button's label is shown in the summary item.
            saveAudioSource(getAudioSource(checkedId));
            mAudioSourceItem.setContent(button.getText().toString());
        });
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks are ignored.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 保存音源，内存中的配置和本地缓存一起更新
     */
    private void saveAudioSource(int audioSource) {
        // Changes the object returned by CurrentData.getLocalConfig and then writes that whole
        // object as JSON under "local_config".
        LocalConfigBean config = CurrentData.getLocalConfig();
        config.setAudioSource(audioSource);
        SystemDefaults.getInstance().setValue("local_config", GsonUtil.createGson().toJson(config));
    }

    /**
     * Any id not listed, including rb_source_default, maps to DEFAULT, so DEFAULT goes to
     * rb_source_default and back to DEFAULT.
     */
    private int getAudioSource(int buttonId) {
        if (buttonId == R.id.rb_source_mic) {
            return MediaRecorder.AudioSource.MIC;
        } else if (buttonId == R.id.rb_source_camcorder) {
            return MediaRecorder.AudioSource.CAMCORDER;
        } else if (buttonId == R.id.rb_source_voice_recognition) {
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else if (buttonId == R.id.rb_source_voice_communication) {
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        return MediaRecorder.AudioSource.DEFAULT;
    }

    /**
     * The inverse of getAudioSource; for example CAMCORDER gives rb_source_camcorder, and an
     * unknown stored value gives rb_source_default.
     */
    private int getButtonId(int audioSource) {
        switch (audioSource) {
            case MediaRecorder.AudioSource.MIC:
                return R.id.rb_source_mic;
            case MediaRecorder.AudioSource.CAMCORDER:
                return R.id.rb_source_camcorder;
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                return R.id.rb_source_voice_recognition;
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                return R.id.rb_source_voice_communication;
            default:
                return R.id.rb_source_default;
        }
    }
}
