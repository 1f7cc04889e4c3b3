/*
 * Lets the user type a phone number and an SMS code, request the code, and bind the number to the
 * account. A shared text watcher keeps the send-code control and the OK button in step with the
 * two fields. A successful code request starts a countdown. A successful bind logs in with the
 * returned member, posts a login event and closes. The force extra, read at start, makes finishing
 * without a bound mobile clear the login.
 */
package com.ixrorel.app.activities.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.event.LoginEventBean;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.BindPhoneTask;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.app.view.ButtonWithLoading;
import com.ixrorel.app.view.SendCodeTextView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.view.UIToast;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseWhiteActivity implements View.OnClickListener, TextWatcher {

    private SendCodeTextView mTextViewSendCode;
    private EditText etPhoneNumber;
    private EditText etCode;
    private ButtonWithLoading btnOk;

    /**
     * True when the starter passed force; leaving without a bound mobile then logs the user out in
     * finish.
     */
    private boolean force;

    @Override
    protected int getContentView() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void onFindView() {
        mTextViewSendCode = findViewById(R.id.tv_send_code);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etCode = findViewById(R.id.et_code);
        btnOk = findViewById(R.id.btn_ok);
    }

    @Override
    protected boolean onInitData() {
        // A missing extra defaults to false, so logout-on-leave applies only when the caller asks
        // for it.
        force = getIntent().getBooleanExtra("force", false);
        return true;
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onSetListener() {
        // Both fields share this watcher, so afterTextChanged cannot tell from its argument which
        // field changed and checks focus instead.
        etPhoneNumber.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View v) {
        // Routes back, send-code and OK taps by view id; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_send_code:
                sendVerificationCode();
                break;
            case R.id.btn_ok:
                startBindPhone();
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
        // Only edits made while the phone field has focus update the send-code control, passing
        // whether the phone text is non-empty to setReset.
        if (etPhoneNumber.isFocused()) {
            mTextViewSendCode.setReset(!TextUtils.isEmpty(s));
        }
        // OK is enabled only when both fields hold text. Both fields are read rather than s
        // because either one may have changed.
        btnOk.setEnabled(!(TextUtils.isEmpty(etCode.getText().toString()) ||
                TextUtils.isEmpty(etPhoneNumber.getText().toString())));
    }

    private void sendVerificationCode() {
        // Sends the code to whatever number is typed. The countdown starts only after the server
        // accepts, and a failure shows its message.
        SendVerificationSmsTask task = new SendVerificationSmsTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                mTextViewSendCode.startCountDown();
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        task.start(etPhoneNumber.getText().toString(), "86", 3, 1, "");
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void startBindPhone() {
        // Loading starts before the request. On failure it stops and the button becomes clickable
        // again so the user can retry; on success the screen closes.
        btnOk.startLoading();
        BindPhoneTask task = new BindPhoneTask();
        task.addSParams("mobile", etPhoneNumber.getText().toString());
        task.addSParams("country", "86");
        task.addSParams("smsCode", etCode.getText().toString());
        task.addSParams("step", "3");
        task.setListener(new BasicInternalTask.ResponseListener<MemberBean>() {
            @Override
            public void onSuccess(MemberBean bean) {
                // The result is set and the member stored before finish, so finish's forced-bind
                // check reads the session as updated by login.
                setResult(RESULT_OK);
                CurrentData.login(bean);
                EventBus.getDefault().post(new LoginEventBean(true));
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                btnOk.stopLoading();
                btnOk.setClickable(true);
                UIToast.show(context, message);
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    @Override
    public void finish() {
        // Runs on every call to finish, including the back tap and a successful bind. super.finish
        // only schedules closing, so the check after it still takes effect.
        super.finish();
        if (force && TextUtils.isEmpty(CurrentData.getDefault().getMobile())) {
            // 强制绑定并且没有绑定，则清除登录信息
            CurrentData.logout();
        }
    }
}
