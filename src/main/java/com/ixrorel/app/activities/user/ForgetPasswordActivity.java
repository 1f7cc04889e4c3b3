/*
 * Resets the account password with an SMS code sent to a phone number that arrives as the "phone"
 * Intent extra. The activity finishes at once if that extra is missing. Text watching enables the
 * confirm button only while both the code and password fields hold text. Confirming first checks
 * the password against a local pattern, then sends the phone, a fixed country code, the MD5-hashed
 * password and the code in one request. A successful request closes the page, and any failure
 * message from either request is shown as a toast.
 */
package com.ixrorel.app.activities.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.network.user.ResetPassWrodTask;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.app.view.ButtonWithLoading;
import com.ixrorel.app.view.SendCodeTextView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.basic.view.UIToast;

/**
 * 重置密码页
 */
public class ForgetPasswordActivity extends BaseWhiteActivity implements View.OnClickListener, TextWatcher {

    /**
     * Accepts 8 to 16 ASCII letters or digits, and the two lookaheads reject an all-digit or
     * all-letter string, so at least one of each is needed: "abcd1234" passes, "12345678" and
     * "abcdefgh" fail, and "abc_1234" fails on the underscore.
     */
    private final static String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";

    // 提示信息
    private TextView tvNotie;
    // 标题
    private TextView tvCenter;
    // 发送验证码
    private SendCodeTextView btnSendCode;
    // 输入框
    private EditText editVerification;
    // 输入框
    private EditText editPassword;
    /**
     * Shown only while the password field has focus and holds text; tapping it empties the
     * password, which in turn re-runs afterTextChanged.
     */
    private ImageView ivClearPassword;
    // 确定按钮
    private ButtonWithLoading btnOk;

    // 手机号码
    private String mPhoneNumber; // 手机号码

    @Override
    protected void onFindView() {
        tvNotie = findViewById(R.id.tv_notie);
        tvCenter = findViewById(R.id.tv_center);
        btnSendCode = findViewById(R.id.btn_send_code);
        editVerification = findViewById(R.id.edit_verification);
        editPassword = findViewById(R.id.edit_password);
        ivClearPassword = findViewById(R.id.iv_clear_password);
        btnOk = findViewById(R.id.btn_ok);
    }

    @Override
    protected boolean onInitData() {
        Intent intent = getIntent();
        // The phone number is required: without it no code can be resent or password reset, so the
        // page closes itself and returns false.
        mPhoneNumber = intent.getStringExtra("phone");
        if (TextUtils.isEmpty(mPhoneNumber)) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onInitView() {
        tvCenter.setText("找回密码");
        tvNotie.setText(String.format("请输入%s收到的6位验证码", mPhoneNumber));
        // The countdown starts as soon as the page opens because the opener only starts this page
        // after the code request has already succeeded.
        btnSendCode.startCountDown();
        // Both fields share this one watcher, so afterTextChanged has to re-read both fields
        // rather than trust which one s came from.
        editVerification.addTextChangedListener(this);
        editPassword.addTextChangedListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_password:
                // 清除密码
                editPassword.setText("");
                break;
            case R.id.btn_send_code:
                // 发送验证码
                sendVerificationCode();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                // 确定修改
                if (editPassword.getText().toString().matches(regex)) {
                    startResetPassword();
                } else {
                    UIToast.show(context, "您输入的密码不符合规范");
                }
                break;
        }
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onRequestData() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Since s may belong to either field, the clear icon follows s only when the password
        // field is focused; editing the code field always hides it.
        if (editPassword.isFocused()) {
            ivClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        } else {
            ivClearPassword.setVisibility(View.GONE);
        }
        // Confirm needs both fields non-empty; the pattern itself is enforced only when the button
        // is pressed.
        btnOk.setEnabled(
                !TextUtils.isEmpty(editPassword.getText().toString())
                        && !TextUtils.isEmpty(editVerification.getText().toString()));
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        SendVerificationSmsTask task = new SendVerificationSmsTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // 开始倒计时
                btnSendCode.startCountDown();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }

            @Override
            public void onComplete(boolean isComplete) {

            }
        });
        // 发送忘记密码的验证码
        task.start(mPhoneNumber, "86", 2, 1, "");
        // The resend uses the same type value 2 that LoginActivity passes for its forgot-password
        // send, so the new code matches the original request's purpose.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    /**
     * 重置密码操作
     */
    private void startResetPassword() {
        // All four parameters are read at tap time, so edits made after the pattern check in
        // onClick are impossible between the check and this read.
        ResetPassWrodTask task = new ResetPassWrodTask();
        task.addSParams("mobile", mPhoneNumber);
        task.addSParams("country", "86");
        // Only the MD5 digest of the password is sent, never the typed text itself.
        task.addSParams("password", MD5.encode(editPassword.getText().toString()));
        task.addSParams("smsCode", editVerification.getText().toString());
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                // 修改成功关闭当前页面
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }
        });
        // Success simply finishes this page and returns to the login screen beneath it.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }
}
