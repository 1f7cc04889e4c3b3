/*
 * Checks the rules behind the account flows: button enabling, rejected WeChat answers, partial
 * profile saves, password format, phone-binding conflicts and the SMS resend countdown. It drives
 * real activities through Robolectric and reuses AccountsTest's static helpers to reach screens,
 * click, type and feed back results. AppTest supplies call, settle, waitUntil and newMember. Login
 * state is shared through CurrentData, and account data lives on SERVER.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixrorel.app.activities.user.BindPhoneActivity;
import com.ixrorel.app.activities.user.EditNickNameActivity;
import com.ixrorel.app.activities.user.EditUserInfoActivity;
import com.ixrorel.app.activities.user.ForgetPasswordActivity;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.activities.user.VerificationPhoneActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.GetUserDetailTask;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.ixrorel.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.ixrorel.app.AccountsTest.answer;
import static com.ixrorel.app.AccountsTest.click;
import static com.ixrorel.app.AccountsTest.loginScreen;
import static com.ixrorel.app.AccountsTest.profile;
import static com.ixrorel.app.AccountsTest.thirdAccount;
import static com.ixrorel.app.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules and branches the account jobs rest on. */
public class AccountsRulesTest extends AppTest {

    @Test
    public void loginButtonsFollowWhatIsTyped() {
        LoginActivity login = loginScreen();
        // With the phone field empty, the send-code button must start disabled; typing an 11-digit
        // number is what enables it.
        assertFalse(login.findViewById(R.id.btn_send_code).isEnabled());
        type(login, R.id.et_phone_number, "13800000001");
        assertTrue(login.findViewById(R.id.btn_send_code).isEnabled());
        // A 3-character code keeps login disabled and a 4-character one enables it, so the login
        // button needs at least four code characters.
        type(login, R.id.et_code, "123");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_code, "1234");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void weChatCancelOrAForeignIntentLogsNobodyIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login4wx);
        Intent cancelled = AccountsTest.weChatAnswer("c");
        // This key overrides the errCode of 0 that weChatAnswer wrote into the bundle, turning the
        // answer into a cancelled one; the entry screen still finishes.
        cancelled.putExtra("_wxapi_baseresp_errcode", -2);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get();
        assertTrue(entry.isFinishing());
        Intent foreign = AccountsTest.weChatAnswer("code-foreign");
        // Without the "wx_token_key" extra the intent no longer carries what weChatAnswer marks as
        // coming from the WeChat app, and it must not log anyone in.
        foreign.removeExtra("wx_token_key");
        Robolectric.buildActivity(WXEntryActivity.class, foreign).setup();
        // Gives any background request time to land, so the negative assertions below can't pass
        // merely because nothing has run yet.
        settle(500);
        assertFalse(login.isFinishing());
        assertFalse(CurrentData.isLogin());
    }

    /** Only changed fields are sent: a nickname changed elsewhere meanwhile survives a save of the sex alone. */
    @Test
    public void profileSaveSendsOnlyWhatChanged() {
        MemberBean member = newMember();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        // The nickname is changed on the server after the editor has loaded, so the editor's copy
        // is stale; a save that resent every field would overwrite it.
        call(profile("nickName", "别处改的"));
        click(edit, R.id.sex_item);
        // tv_woman corresponds to sex 2, as the assertion below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        click(edit, R.id.tv_right);
        waitUntil(edit::isFinishing);
        // The server still holds the outside nickname, so the save sent only the sex.
        assertEquals("别处改的", call(new GetUserDetailTask(member.getDisplayId())).data.getNickname());
        assertEquals(2, CurrentData.getDefault().getSex());

        // the stored values picked again count as no change
        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        click(again, R.id.sex_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        // Re-entering the nickname already stored, together with the same sex, must be detected as
        // no change.
        click(again, R.id.nickname_item);
        answer(again, EditNickNameActivity.class, "别处改的");
        click(again, R.id.tv_right);
        assertEquals("没有修改任何信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordOfDigitsOnlyIsRefused() {
        MemberBean member = newMember();
        // The "phone" extra supplies the number whose password is reset; the screen is opened
        // directly, not from the login screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("phone", member.getMobile());
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        type(forget, R.id.edit_verification, "1234");
        // Eight digits and nothing else: the screen must show the format error and stay open.
        type(forget, R.id.edit_password, "12345678");
        click(forget, R.id.btn_ok);
        assertEquals("您输入的密码不符合规范", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void aPhoneOfAnotherAccountCannotBeBound() {
        // thirdAccount yields an account with no phone, which is the state in which binding is
        // offered.
        CurrentData.login(call(thirdAccount()).data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("force", true);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        // The test relies on SERVER already holding an account with this number.
        type(bind, R.id.et_phone_number, "13800000003");
        click(bind, R.id.tv_send_code);
        // The conflict is reported only after the server answers, so the toast is awaited rather
        // than read at once.
        waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // A refused bind, even with "force" set, leaves the user logged in.
        assertTrue(CurrentData.isLogin());
    }

    @Test
    public void theVerifyScreenResendsTheCodeAfterTheCountdown() {
        MemberBean member = newMember();
        // Sends a code for the member's number before the screen opens, so it starts with its
        // resend button counting down.
        SendVerificationSmsTask sms = new SendVerificationSmsTask();
        sms.start(member.getMobile(), "86", 4, 1, "");
        call(sms);
        VerificationPhoneActivity verify = Robolectric.buildActivity(VerificationPhoneActivity.class).setup().get();
        TextView resend = verify.findViewById(R.id.btn_send_code);
        assertFalse(resend.isEnabled());
        // Advancing the main looper by 61 seconds runs the countdown past its end, so it must last
        // no longer than that.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(resend.isEnabled());
        // click asserts the button is enabled, so this also checks that resending is allowed once
        // the countdown is over.
        click(verify, R.id.btn_send_code);
        // the countdown starts again only once the server has sent the code
        waitUntil(() -> !resend.isEnabled() && resend.getText().toString().endsWith("s后重新获取"));
    }
}
