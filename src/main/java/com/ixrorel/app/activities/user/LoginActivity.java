/*
 * Drives sign-in by SMS code, by password, or through QQ and Wx authorization, and reports every
 * outcome through onLoginSuccess and onLoginFail. One phone field and one shared code/password
 * field serve both phone modes, and isCodeMode decides how the second field behaves and which
 * login class handles it. QQ results come back through onActivityResult, while the Wx code arrives
 * as an EventBus event. That event is acted on only after the Wx button has stored a LoginbyWx in
 * mOnLoginProcess. On success the member is stored, and the user is routed to a new-user setup, a
 * forced phone binding, or straight back with RESULT_OK.
 */
package com.ixrorel.app.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.WebActivity;
import com.ixrorel.app.activities.user.logic.LoginByPw;
import com.ixrorel.app.activities.user.logic.LoginByQq;
import com.ixrorel.app.activities.user.logic.LoginBySms;
import com.ixrorel.app.activities.user.logic.LoginbyWx;
import com.ixrorel.app.activities.user.logic.OnLoginProcessListner;
import com.ixrorel.app.activities.user.logic.OnLoginResultListner;
import com.ixrorel.app.bean.WXEntryEvent;
import com.ixrorel.app.bean.event.LoginEventBean;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.app.view.ButtonWithLoading;
import com.ixrorel.app.view.SendCodeTextView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public class LoginActivity extends BaseWhiteActivity implements TextWatcher, OnLoginResultListner {

    /**
     * Request code matched in onActivityResult to recognise the QQAuthActivity result.
     */
    private static final int REQUEST_CODE_QQ = 20;
    // 根容器
    private ConstraintLayout constraintLayout;
    // 登录方式按钮
    private TextView loginMethedTV;
    // 获取验证码
    private SendCodeTextView btnSendCode;
    // 手机号码输入
    private EditText mPhoneET;
    // 验证码或密码
    private EditText mCodeET;
    // 登录按钮
    private ButtonWithLoading mButtonLogin;
    // 注册协议/ 隐私政策
    private TextView textViewAgreement;
    // 默认验证码登录
    private boolean isCodeMode = true;

    // 标记为忘记密码操作
    private static final int TYPE_FORGETPASS = 2;
    // 标记为登录
    private static final int TYPE_LOGIN = 1;
    // 登录过程的处理逻辑
    private OnLoginProcessListner mOnLoginProcess;

    @Override
    protected void onFindView() {
        constraintLayout = findViewById(R.id.layout_constraint);
        loginMethedTV = findViewById(R.id.btn_go_login_by_pwd);
        mPhoneET = findViewById(R.id.et_phone_number);
        mCodeET = findViewById(R.id.et_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        mButtonLogin = findViewById(R.id.btn_login);
        textViewAgreement = findViewById(R.id.tv_private_agreement);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }


    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {
        // 调整TextView的内容
        String text = "登录即同意" + "用户协议" + "和" + "隐私政策";

        SpannableString spannable = new SpannableString(text);
        // The text "登录即同意用户协议和隐私政策" puts "用户协议" at indices 5 to 8 and "隐私政策" at 10 to 13. With
        // exclusive end offsets, spans 5..9 and 10..14 cover exactly those two phrases, so
        // changing the wording requires recomputing these offsets.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new FeedTextViewClick("用户协议"), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new FeedTextViewClick("隐私政策"), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewAgreement.setText(spannable);
        // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpan, so the
        // two links would be coloured but inert.
        textViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onSetListener() {
        // Both fields share one watcher, so afterTextChanged re-reads both rather than relying on
        // s.
        mPhoneET.addTextChangedListener(this);
        mCodeET.addTextChangedListener(this);
        // 接收微信授权结果
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber added in onSetListener before teardown, so no WXEntryEvent is
        // delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish() call, including those in the login-success paths, so leaving
        // always uses the out_from_bottom exit animation.
        overridePendingTransition(0, R.anim.out_from_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_forger_password:
                // 忘记密码
                forgetPassword();
                break;
            case R.id.btn_send_code:
                // 发送验证码
                sendVerificationCode(TYPE_LOGIN);
                break;
            case R.id.btn_login:
                // 登录
                login();
                // 登录方式
                MobclickAgent.onEvent(getApplicationContext(), "login_method", "手机");
                break;
            case R.id.btn_login4qq:
                // 登录qq
                startActivityForResult(new Intent(this, QQAuthActivity.class), REQUEST_CODE_QQ);
                // 登录方式
                MobclickAgent.onEvent(getApplicationContext(), "login_method", "QQ");
                break;
            case R.id.btn_go_login_by_pwd:
                // Toggles between SMS and password mode; the field's contents are cleared as part
                // of the switch.
                changeCodeEditText();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_login4wx:
                // 登录微信
                mOnLoginProcess = new LoginbyWx();
                ((LoginbyWx) mOnLoginProcess).jumpWx(getApplicationContext());
                // 登录方式
                MobclickAgent.onEvent(getApplicationContext(), "login_method", "微信");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mPhoneET.isFocused()) {
            // When the phone field has focus, s is taken as the phone text: any non-empty number
            // re-arms the send-code button, and an empty one disarms it.
            btnSendCode.setReset(!TextUtils.isEmpty(s));
        }
        // Login stays disabled unless the phone is non-empty and the second field holds more than
        // 3 characters: "1234" enables it, "123" does not. This rule applies in both modes.
        mButtonLogin.setEnabled(!(
                TextUtils.isEmpty(mPhoneET.getText().toString())
                        || TextUtils.isEmpty(mCodeET.getText().toString()) || mCodeET.getText().toString().length() <= 3));
    }

    @Override
    public void onLoginSuccess(MemberBean result) {
        mButtonLogin.stopLoading();
        // The member is stored before branching, so all three routes below start with the user
        // already logged in.
        CurrentData.login(result);
        // A new user goes first, then a user flagged by getIsbindmobile() == 1, then everyone
        // else. The order matters because a new user who is also flagged still takes the setup
        // route.
        if (result.getIsnewuser() == 1) { // 新用户
            // 通知个人中心刷新
            EventBus.getDefault().post(new LoginEventBean(true));
            // 成功弹出提示
            UIToast.show(context, "登录成功");
            // 通知上级页面退出页面
            setResult(RESULT_OK);
            // The current page is finished before the setup page is started, so going back from
            // setup does not return to login.
            finish();
            // 跳转到新用户设置界面
            startActivity(new Intent(context, NewUserSetActivity.class));
        } else if (result.getIsbindmobile() == 1) {
            // 未绑定手机号码
            finish();
            // This route neither posts LoginEventBean nor sets RESULT_OK; it only opens
            // BindPhoneActivity with "force" set to true.
            Intent intent = new Intent(context, BindPhoneActivity.class);
            intent.putExtra("force", true);
            startActivity(intent);
        } else { // 老用户
            // 通知个人中心刷新
            EventBus.getDefault().post(new LoginEventBean(true));
            // 成功弹出提示
            UIToast.show(context, "登录成功");
            // 通知上级页面退出页面
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoginFail(String msg) {
        // 登录失败提示
        mButtonLogin.stopLoading();
        UIToast.show(getApplicationContext(), "登录失败：" + msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled, so a cancelled QQ authorization ends silently with no
        // failure toast. A new LoginByQq is created for each result and reports back through this
        // activity as its result listener.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_QQ:
                    // 回调QQ
                    new LoginByQq().onLoginProcess(mCompositeDisposable, this, data);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXEntryEvent weChatEndryEvent) {
        // A missing event or missing code is ignored. A code is processed only if the Wx button
        // was tapped here first, because that is the only place mOnLoginProcess is assigned.
        if (weChatEndryEvent == null) {
            return;
        }
        if (weChatEndryEvent.getCode() == null) {
            return;
        }
        if (mOnLoginProcess != null) {
            mOnLoginProcess.onLoginProcess(mCompositeDisposable, this, null, weChatEndryEvent.getCode());
        }
    }

    /**
     * A link span that remembers its own label and uses that label to choose which page
     * WebActivity opens.
     */
    class FeedTextViewClick extends ClickableSpan {

        private String mString;

        FeedTextViewClick(String string) {
            mString = string;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the default underline, so the links are marked only by the colour span set
            // in onInitView.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Matching is by label, so these strings must stay identical to those passed in
            // onInitView; any other label does nothing when tapped.
            if (mString.equals("用户协议")) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.site.example/about/privacy-policy.html");
                context.startActivity(intent);
            } else if (mString.equals("隐私政策")) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.site.example/about/privacy-policy-conceal.html");
                context.startActivity(intent);
            }
        }
    }

    /**
     * 切换登陆模式
     */
    private void changeCodeEditText() {
        // 清除当前内容
        mCodeET.setText("");
        // 切换布局
        ConstraintSet set = new ConstraintSet();
        // The current constraints are cloned so that only the two visibilities change.
        // beginDelayedTransition must run before applyTo for the change to be animated.
        set.clone(constraintLayout);
        TransitionManager.beginDelayedTransition(constraintLayout);
        // 切换显示模式
        set.setVisibility(R.id.btn_send_code, isCodeMode ? View.GONE : View.VISIBLE);
        // These visibilities use isCodeMode before it is flipped. Leaving code mode hides the send
        // button and shows forgot-password; returning makes forgot-password INVISIBLE, which keeps
        // its space in the layout.
        set.setVisibility(R.id.btn_go_forger_password, isCodeMode ? View.VISIBLE : View.INVISIBLE);
        set.applyTo(constraintLayout);
        // 修改模式标记
        isCodeMode = !isCodeMode;
        // 修改登录方式按钮显示
        loginMethedTV.setText(isCodeMode ? R.string.login_login_for_password : R.string.login_login_for_sms);
        // 验证码状态
        if (isCodeMode) {
            mCodeET.setHint(R.string.login_input_sms_code);
            // In SMS mode the keyboard is numeric. In password mode, TYPE_CLASS_TEXT with
            // TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
            mCodeET.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mCodeET.setHint(R.string.login_input_password);
            mCodeET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 发送忘记密码操作
     */
    private void forgetPassword() {
        // Only emptiness is checked here; any non-empty number is sent to the server as typed.
        if (TextUtils.isEmpty(mPhoneET.getText().toString())) {
            UIToast.show(context, "请输入手机号码");
            return;
        }
        // 发送验证码操作
        sendVerificationCode(TYPE_FORGETPASS);
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode(final int type) {
        SendVerificationSmsTask task = new SendVerificationSmsTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // TYPE_LOGIN only starts the countdown. The forgot-password type instead opens
                // ForgetPasswordActivity, which needs the "phone" extra or it closes itself.
                if (type == TYPE_LOGIN) {
                    // 发送验证码
                    btnSendCode.startCountDown();
                } else {
                    // 跳转忘记密码页面
                    Intent intent = new Intent(context, ForgetPasswordActivity.class);
                    // The phone is read again when the request succeeds, not when it was sent.
                    intent.putExtra("phone", mPhoneET.getText().toString());
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }

            @Override
            public void onComplete(boolean isComplete) {

            }
        });

        // 发送验证码
        task.start(mPhoneET.getText().toString(), "86", type, 1, "");
        // The type argument is TYPE_LOGIN (1) or TYPE_FORGETPASS (2), passed through from the
        // caller, with country code fixed at "86".
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 登录
     */
    private void login() {
        // 开始登录流程
        OnLoginProcessListner loginByPhone;
        // Both classes receive identical arguments, and isCodeMode alone decides which one
        // interprets the second field as an SMS code or a password. The button's loading state is
        // stopped in onLoginSuccess or onLoginFail.
        if (isCodeMode) {
            loginByPhone = new LoginBySms();
            loginByPhone.onLoginProcess(mCompositeDisposable, this, null, mPhoneET.getText().toString(), "86", mCodeET.getText().toString());
        } else {
            loginByPhone = new LoginByPw();
            loginByPhone.onLoginProcess(mCompositeDisposable, this, null, mPhoneET.getText().toString(), "86", mCodeET.getText().toString());
        }
        // 显示登录等待状态
        mButtonLogin.startLoading();
    }
}
