/*
 * Provides a comment bar that switches, through a check box, between a hold-to-talk voice button
 * and a text field. The text field sends its trimmed text to the action listener on the IME send
 * key. The XML attribute picks a white or black look. A global-layout listener watches the visible
 * window frame to detect the soft keyboard. While the keyboard is up the bar switches to the white
 * look and notifies the controller. show and hide slide and fade the whole bar in or out.
 */
package com.ixrorel.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrorel.app.R;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.listener.VoiceCommentActionListener;
import com.ixrorel.app.view.play.IndexVoiceTouchView;
import com.ixrorel.basic.utils.InputMethodUtil;
import com.ixrorel.basic.view.UIToast;

public class InputSummerView extends FrameLayout {

    /**
     * Style values read from the view's first styled attribute; white is also the default when the
     * attribute is absent.
     */
    public static final int TYPE_WHITE = 1;

    public static final int TYPE_BLACK = 2;

    // 评论方式
    private CheckBox switchCommentMethod;
    // 按住说话
    private IndexVoiceTouchView btnVoiceComment;
    // 发评论
    private EditText editInput;
    // 评论语音文本
    private VoiceCommentActionListener actionListener;
    private ControllerProtocol controllerProtocol;
    /**
     * One of TYPE_WHITE or TYPE_BLACK; any other value leaves the inflated layout's own
     * backgrounds and text colour in place.
     */
    private int type;
    private View viewInputRoot;
    /**
     * Whether the keyboard is currently treated as shown, so each show or hide transition restyles
     * the bar once rather than on every layout pass.
     */
    private boolean isShow;

    public InputSummerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable array is read as the style type, defaulting to 1 (TYPE_WHITE).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputSummerView);
        type = typedArray.getInteger(0, 1);
        typedArray.recycle();
        init();
    }

    /**
     * Must be called before the user sends text or the keyboard appears, because the send handler
     * uses actionListener and the layout listener uses controllerProtocol.
     */
    public void setActionListener(VoiceCommentActionListener actionListener, ControllerProtocol controllerProtocol) {
        this.actionListener = actionListener;
        this.controllerProtocol = controllerProtocol;
        btnVoiceComment.setActionListener(actionListener);
    }

    /**
     * Uses the same string as the voice button label and the text hint; if the text field is the
     * active input, the keyboard is reopened for it.
     */
    public void setHideText(String hideText) {
        btnVoiceComment.setText(hideText);
        editInput.setHint(hideText);
        if (editInput.getVisibility() == VISIBLE){
            new InputMethodUtil().showSoftInput(editInput);
        }
    }

    public void setDefaultText(){
        btnVoiceComment.setText("按住发语音评论");
        editInput.setHint("神评我来造...");
    }

    /**
     * Slides up from 30% of its own height below its final position while fading in over 250 ms;
     * the animation is attached and then played when the now-visible view is drawn.
     */
    public void show(){
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0,1);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(ta);
        animationSet.setDuration(250);
        this.setAnimation(animationSet);
        this.setVisibility(VISIBLE);
    }

    /**
     * Reverse of show: fades out while sliding down by 30% of its height, with visibility set to
     * INVISIBLE right after the animation starts.
     */
    public void hide(){
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(1,0);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF, 0.3f);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(ta);
        animationSet.setDuration(250);
        this.startAnimation(animationSet);
        this.setVisibility(INVISIBLE);
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_input_summer, this);
        findView();
        setListener();
    }

    private void findView(){
        viewInputRoot = findViewById(R.id.input_root);
        switchCommentMethod = findViewById(R.id.switch_comment_method);
        btnVoiceComment = findViewById(R.id.btn_voice_comment);
        editInput = findViewById(R.id.edit_input);
        // Applies the initial look; changeBack reuses the same drawables and colours when the
        // keyboard comes and goes.
        if (type == TYPE_WHITE) {
            switchCommentMethod.setBackground(getResources().getDrawable(R.drawable.selector_input_check_white));
            editInput.setBackground(getResources().getDrawable(R.drawable.edite_comment_white));
            btnVoiceComment.setBackground(getResources().getDrawable(R.drawable.edite_comment_white));
            editInput.setTextColor(Color.parseColor("#000000"));
        } else if (type == TYPE_BLACK) {
            switchCommentMethod.setBackground(getResources().getDrawable(R.drawable.selector_input_check_black));
            editInput.setBackground(getResources().getDrawable(R.drawable.edite_comment_black));
            btnVoiceComment.setBackground(getResources().getDrawable(R.drawable.edite_comment_black));
            editInput.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void setListener(){

        // Checked means text mode: the field becomes focusable, replaces the voice button and gets
        // the keyboard. Unchecked reverses all of that and hides the keyboard.
        switchCommentMethod.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked){
                editInput.setFocusableInTouchMode(true);
                editInput.setVisibility(VISIBLE);
                btnVoiceComment.setVisibility(GONE);
                InputMethodUtil inputMethodUtil = new InputMethodUtil();
                inputMethodUtil.showSoftInput(editInput);
            }else {
                editInput.setFocusableInTouchMode(false);
                editInput.setFocusable(false);
                editInput.setVisibility(GONE);
                btnVoiceComment.setVisibility(VISIBLE);
                InputMethodUtil inputMethodUtil = new InputMethodUtil();
                inputMethodUtil.hideSoftInput(editInput);
            }
        });

        // Only the IME send action is handled here; returning false for other actions leaves them
        // to the default handling.
        editInput.setOnEditorActionListener((editText, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND){  // 发送键
                String comment = editInput.getText().toString().trim();
                // Blank or whitespace-only input shows a toast and still returns true, so the
                // keyboard and the typed text stay.
                if (TextUtils.isEmpty(comment)){
                    UIToast.show(getContext(), "请输入内容");
                    return true;
                }else {
                    // After a send the keyboard is hidden and the field cleared, but the field
                    // stays focusable so the user can type again.
                    actionListener.onSendText(comment);
                    InputMethodUtil inputMethodUtil = new InputMethodUtil();
                    inputMethodUtil.hideSoftInput(editInput);
                    editInput.setText("");
                    editInput.setFocusableInTouchMode(true);
                    return true;
                }
            }
            return false;
        });

        // Runs on every layout pass of the window, so both branches check isShow to react only to
        // changes.
        editInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                editInput.getWindowVisibleDisplayFrame(r);
                // Height of the root view that lies below the visible frame; a gap of more than
                // 200 px is taken as the keyboard being open.
                int heightDiff = editInput.getRootView().getHeight() - r.bottom;
                if(heightDiff > 200){ //说明是软键盘弹出来了
                    InputMethodUtil inputMethodUtil = new InputMethodUtil();
                    // The view's context must be an Activity for this cast; the gap alone is not
                    // enough, the keyboard must also report as showing.
                    if (inputMethodUtil.isSoftShowing((Activity)getContext()) && !isShow){
                        // 软键盘已经弹出
                        isShow = true;
                        changeBack(isShow);
                        // Runs once each time the keyboard appears, not on every layout.
                        controllerProtocol.isLogin(true);
                    }
                }else {
                    // A small gap while marked shown means the keyboard closed, so the resting
                    // look is restored.
                    if (isShow){
                        // 软键盘已经收起
                        isShow = false;
                        changeBack(isShow);
                    }
                }
            }
        });

    }

    /**
     * true applies the white look on a white root background; false restores the resting look.
     */
    private void changeBack(boolean isChecked){
        if (isChecked){
            viewInputRoot.setBackgroundColor(Color.parseColor("#ffffff"));
            switchCommentMethod.setBackground(getResources().getDrawable(R.drawable.selector_input_check_white));
            editInput.setBackground(getResources().getDrawable(R.drawable.edite_comment_white));
            btnVoiceComment.setBackground(getResources().getDrawable(R.drawable.edite_comment_white));
            editInput.setTextColor(Color.parseColor("#000000"));
        }else {
            // Only the black style needs restoring, with a fully transparent root; the white style
            // already matches the keyboard look, so nothing changes for it.
            if (type == TYPE_BLACK) {
                viewInputRoot.setBackgroundColor(Color.parseColor("#00000000"));
                switchCommentMethod.setBackground(getResources().getDrawable(R.drawable.selector_input_check_black));
                editInput.setBackground(getResources().getDrawable(R.drawable.edite_comment_black));
                btnVoiceComment.setBackground(getResources().getDrawable(R.drawable.edite_comment_black));
                editInput.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
