/*
 * Holds an EditControlEffectBean together with a VoiceTrack. Both are null after the empty
 * constructor until their setters are called, so readers must allow either one to be missing.
 */
package com.ixrorel.app.bean.record;

import com.ixrorel.media.VoiceTrack;

public class EditEffectBean {

    private EditControlEffectBean controlBean;
    private VoiceTrack voiceTrack;
    public EditEffectBean(){
    }

    public EditControlEffectBean getControlBean() {
        return controlBean;
    }

    public void setControlBean(EditControlEffectBean controlBean) {
        this.controlBean = controlBean;
    }

    public VoiceTrack getVoiceTrack() {
        return voiceTrack;
    }

    public void setVoiceTrack(VoiceTrack voiceTrack) {
        this.voiceTrack = voiceTrack;
    }
}
