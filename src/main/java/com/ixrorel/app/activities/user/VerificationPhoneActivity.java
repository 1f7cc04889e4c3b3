/*
 * Verifies the user's currently bound phone with an SMS code before moving on to
 * BindPhoneActivity. onInitData reads the current user's mobile, onInitView starts the resend
 * countdown and shows a masked number, and the text watcher enables OK only while the code field
 * has text. The send-code button calls startBindPhone, which requests an SMS to that number. The
 * OK button calls sendVerificationCode, which validates the typed code and on success opens
 * BindPhoneActivity and closes. Both requests are kept in the inherited mCompositeDisposable.
 */
package com.ixrorel.app.activities.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.app.network.user.ValidateOldPhoneTask;
import com.ixrorel.app.view.ButtonWithLoading;
import com.ixrorel.app.view.SendCodeTextView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

public class VerificationPhoneActivity extends BaseWhiteActivity implements View.OnClickListener, TextWatcher {

    private ImageButton btnBack;
    private TextView tvCenter, tvNotie;

    private EditText editVerification;
    private SendCodeTextView btnSendCode;
    private ButtonWithLoading btnOk;

    private String phone;

    @Override
    protected int getContentView() {
        return R.layout.activity_verification_phone;
    }

    @Override
    protected void onFindView() {
        btnBack = findViewById(R.id.btn_back);
        tvCenter = findViewById(R.id.tv_center);
        tvNotie = findViewById(R.id.tv_notie);
        editVerification = findViewById(R.id.edit_verification);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnOk = findViewById(R.id.btn_ok);

    }

    @Override
    protected boolean onInitData() {
        // Read once here; startBindPhone sends to this cached value.
        phone = CurrentData.getDefault().getMobile();
        return true;
    }

    @Override
    protected void onInitView() {
        tvCenter.setText("验证手机");
        // The countdown starts as soon as the screen opens; a successful send restarts it.
        btnSendCode.startCountDown();
        // Keeps the first three characters and everything from index 7, e.g. 13812345678 becomes
        // 138****5678; a mobile shorter than 7 characters makes substring throw.
        tvNotie.setText(String.format("输入当前绑定手机%s收到的4位验证码", (CurrentData.getDefault().getMobile().substring(0, 3) + "****" + CurrentData.getDefault().getMobile().substring(7))));
    }

    @Override
    protected void onSetListener() {
        editVerification.addTextChangedListener(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                sendVerificationCode();
                break;
            case R.id.btn_send_code:
                // 发送验证码
                this.startBindPhone();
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
        // Only emptiness is checked, so a single digit already enables OK; length is left to the
        // server.
        btnOk.setEnabled(!TextUtils.isEmpty(editVerification.getText().toString()));
    }


    // 发送验证码短信
    private void startBindPhone() {
        SendVerificationSmsTask smsTask = new SendVerificationSmsTask();
        // Success restarts the countdown; failure only shows the server's message and leaves the
        // countdown as it is.
        smsTask.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                btnSendCode.startCountDown();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }
        });
        // Sends to the phone read in onInitData, with the remaining arguments fixed.
        smsTask.start(phone, "86", 4, 1, "");
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(smsTask));
    }

    // 校验验证码，成功后跳转绑定手机
    private void sendVerificationCode() {
        ValidateOldPhoneTask task = new ValidateOldPhoneTask();
        // The raw field text goes to the server as "smsCode", with no trimming or length check.
        task.addSParams("smsCode", editVerification.getText().toString());
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {
                // Finishing after the jump keeps Back from returning to this verification step.
                startActivity(new Intent(context, BindPhoneActivity.class));
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(context, message);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }
}
