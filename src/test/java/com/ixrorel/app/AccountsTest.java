/*
 * Drives the account flows end to end through the app's own screens: password, SMS, QQ and WeChat
 * login, the new-user setup, forced phone binding, changing a phone, password reset, profile
 * editing, logout and the agreement links. Most tests start from the main screen and move on by
 * taking the intent the last screen started and building that activity with open, handing results
 * back with receiveResult. The click and type helpers drive the views, and click lets the main
 * looper run so requests to SERVER can answer. waitUntil polls for the outcome, and results are
 * checked in CurrentData and by asking the server again through call.
 */
package com.ixrorel.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.OverlordClauseActivity;
import com.ixrorel.app.activities.WebActivity;
import com.ixrorel.app.activities.setting.SettingActivity;
import com.ixrorel.app.activities.user.BindPhoneActivity;
import com.ixrorel.app.activities.user.EditNickNameActivity;
import com.ixrorel.app.activities.user.EditSignatureActivity;
import com.ixrorel.app.activities.user.EditUserInfoActivity;
import com.ixrorel.app.activities.user.ForgetPasswordActivity;
import com.ixrorel.app.activities.user.LoginActivity;
import com.ixrorel.app.activities.user.NewUserSetActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.activities.user.QQAuthActivity;
import com.ixrorel.app.activities.user.VerificationPhoneActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.UserDetailBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.GetUserDetailTask;
import com.ixrorel.app.network.user.LoginByPwTask;
import com.ixrorel.app.network.user.LoginByThirdTask;
import com.ixrorel.ixrorel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: each job reached from the main screen as a user would, against the server stand-in. */
public class AccountsTest extends AppTest {

    /**
     * Counter added to freshMobile's numbers so that two numbers made within one run differ in
     * their last digits even when the time part repeats.
     */
    private static int numbers;

    // ---------------------------------------------------------------- password login

    @Test
    public void passwordLoginKeepsTheMemberAndReloadsTheFollowFeed() {
        // The main screen is built directly rather than through loginScreen, because this test
        // starts from its own logged-out panel.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Waits until the logged-out panel exists and is visible, so the login button under it is
        // reached only after the page has loaded.
        waitUntil(() -> index.findViewById(R.id.ll_no_login) != null && index.findViewById(R.id.ll_no_login).getVisibility() == View.VISIBLE);
        // Clicked directly rather than through click, so there is no enabled check and no settle
        // here; open below takes the intent this click started.
        index.findViewById(R.id.bt_login).performClick();
        LoginActivity login = open(index, LoginActivity.class);
        click(login, R.id.btn_go_login_by_pwd);
        type(login, R.id.et_phone_number, "13800000002");
        type(login, R.id.et_code, "wrongpass1");
        click(login, R.id.btn_login);
        // A wrong password must fail with the server's message as a toast and must leave
        // CurrentData logged out.
        waitUntil(() -> "登录失败：手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CurrentData.isLogin());

        // Only the password field is retyped; the phone number from the failed try is kept and
        // reused.
        type(login, R.id.et_code, "123456");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The login screen hands RESULT_OK back to its caller, which is what lets the main screen
        // know it should reload.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("100002", CurrentData.getDefault().getDisplayId());
        // the follow feed reloads for the member, and later requests carry the kept token
        waitUntil(() -> index.findViewById(R.id.ll_no_login).getVisibility() == View.GONE);
        // A null id asks for one's own detail, so this succeeds only if later requests carry the
        // token kept at login.
        assertEquals("100002", call(new GetUserDetailTask(null)).data.getDisplayId());
    }

    // ---------------------------------------------------------------- SMS login (a new user goes on to the routing below)

    @Test
    public void smsCodeLoginOfANewNumberGoesOnToRegistration() {
        // A number the server has never seen, so the SMS login creates a new account.
        String mobile = freshMobile();
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone_number, mobile);
        TextView sendCode = login.findViewById(R.id.btn_send_code);
        sendCode.performClick();
        // Waits for both the server to hold a code for the number and the send button to turn off
        // for its countdown.
        waitUntil(() -> SERVER.getSmsCode(mobile) != null && !sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("s后重新获取"));

        type(login, R.id.et_code, SERVER.getSmsCode(mobile));
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(mobile, CurrentData.getDefault().getMobile());
        // A new account is routed to NewUserSetActivity once the login screen closes.
        assertEquals(NewUserSetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- QQ and WeChat

    @Test
    public void qqLoginFetchesTheProfileAndLogsInWithIt() {
        // The QQ sign-in is answered by the test's QQ responder, whose profile fills the nickname
        // and avatar checked below.
        LoginActivity login = qqLogin(loginScreen());

        assertTrue(CurrentData.getDefault().getNickname().startsWith("QQ用户"));
        // The avatar is copied onto the server under /files/third/ with a qq- prefix, rather than
        // left at the QQ address.
        assertTrue(CurrentData.getDefault().getAvatar().getB().contains("/files/third/qq-"));
        assertEquals(NewUserSetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * WeChat is tested twice in a row: first with the token fetch pointed at a dead port, then
     * with a real answer.
     */
    @Test
    public void weChatLoginTakesTheCallbackCodeToTheProfileAndLogsIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_login4wx);
        // a sign-in whose token can't be fetched fails, and the empty form's login button stays off
        String openApi = com.ixrorel.module.share.Constants.OPEN_API_BASE;
        com.ixrorel.module.share.Constants.OPEN_API_BASE = "http://127.0.0.1:1";
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("code-" + freshMobile())).setup();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        // After the failure the login form is still empty, so its login button must stay disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        com.ixrorel.module.share.Constants.OPEN_API_BASE = openApi;
        // the WeChat app is outside: its answer goes to <package>.wxapi.WXEntryActivity, which Android starts as
        // the activity the manifest names for it
        Intent answer = weChatAnswer("code-" + freshMobile());
        // The answer names <package>.wxapi.WXEntryActivity; resolving it through the package
        // manager shows that the manifest entry's target is WXEntryActivity, so Android would
        // start it.
        assertEquals(WXEntryActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry activity finishes at once after passing the code on; the login screen then
        // closes when the login completes.
        assertTrue(entry.isFinishing());
        waitUntil(login::isFinishing);

        assertTrue(CurrentData.getDefault().getNickname().startsWith("微信用户"));
        assertTrue(CurrentData.getDefault().getAvatar().getB().contains("/files/third/wx-"));
        assertEquals(NewUserSetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- routing after login

    @Test
    public void newUserSetsNameAvatarSexAndBirthday() {
        // A fresh number, so the SMS login routes to the new-user setup opened next.
        LoginActivity login = smsLogin(freshMobile());
        NewUserSetActivity set = open(login, NewUserSetActivity.class);

        // A one-character name typed first, then replaced by a longer one after going back, to
        // show the later steps keep what was chosen.
        type(set, R.id.et_name, "小");
        grantPictures();
        click(set, R.id.iv_avatar);
        // The avatar click starts a picker for a result with ACTION_GET_CONTENT, and the picked
        // picture is handed back through that same intent.
        ShadowActivity.IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pictureInGallery()));
        click(set, R.id.btn_next);
        click(set, R.id.tv_girl);
        click(set, R.id.btn_back);   // the name changed after the sex is chosen keeps the sex
        type(set, R.id.et_name, "小明");
        click(set, R.id.btn_next);
        // Two more next clicks step past the remaining pages; the button's text then reads "完成" on
        // the last step.
        click(set, R.id.btn_next);
        assertEquals("完成", ((TextView) set.findViewById(R.id.btn_next)).getText().toString());
        click(set, R.id.btn_next);
        waitUntil(set::isFinishing);

        UserDetailBean me = call(new GetUserDetailTask(null)).data;
        assertEquals("小明", me.getNickname());
        // Choosing tv_girl is stored on the server as sex 2.
        assertEquals(2, me.getSex());
        assertTrue(me.getBirthday() != 0);
        assertTrue(me.getAvatar().getB().contains("/files/"));
    }

    /**
     * The same QQ account signs in twice: the first time routes to setup, the second, with a
     * profile but no phone, routes to a forced bind.
     */
    @Test
    public void anAccountWithoutAPhoneMustBindOne() {
        LoginActivity first = qqLogin(loginScreen());
        assertEquals(NewUserSetActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Setting a nickname on the server marks the profile as set, so the second login skips the
        // new-user setup.
        call(profile("nickName", "无手机"));
        CurrentData.logout();

        // the same QQ account again, its profile now set: it has no phone
        LoginActivity again = qqLogin(loginScreen());
        Intent bind = shadowOf(again).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The force extra is what makes leaving the bind screen end the session.
        assertTrue(bind.getBooleanExtra("force", false));
        // leaving a forced bind without a phone logs out
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        click(screen, R.id.btn_back);
        assertFalse(CurrentData.isLogin());
    }

    // ---------------------------------------------------------------- phone and password

    @Test
    public void bindAPhoneThenChangeItAfterVerifyingTheOldOne() {
        // A third-party account with no phone, logged in locally without going through the login
        // screen.
        CurrentData.login(call(thirdAccount()).data);
        SettingActivity settings = settingsScreen();
        click(settings, R.id.item_bind_phone);
        BindPhoneActivity bind = open(settings, BindPhoneActivity.class);
        String first = freshMobile();
        bindPhone(bind, first);
        assertEquals(first, CurrentData.getDefault().getMobile());

        // With a phone now bound, the same item first asks for confirmation in a dialog instead of
        // opening the bind screen.
        click(settings, R.id.item_bind_phone);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's button is found by its text, since withText searches the whole decor view
        // tree.
        withText(confirm.getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        VerificationPhoneActivity verify = open(settings, VerificationPhoneActivity.class);
        String told = ((TextView) verify.findViewById(R.id.tv_notie)).getText().toString();
        // The notice ends with the code's length as the number of digits, read from the code the
        // server sent to the old number.
        assertTrue(told.endsWith("收到的" + SERVER.getSmsCode(first).length() + "位验证码"));
        type(verify, R.id.edit_verification, SERVER.getSmsCode(first));
        click(verify, R.id.btn_ok);
        waitUntil(verify::isFinishing);
        String second = freshMobile();
        // After verifying the old number, the verify screen opens the bind screen for the new one.
        bindPhone(open(verify, BindPhoneActivity.class), second);
        assertEquals(second, CurrentData.getDefault().getMobile());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        // newMember leaves the member logged in; logging out makes the reset start from the login
        // screen as a stranger would.
        MemberBean member = newMember();
        CurrentData.logout();
        LoginActivity login = loginScreen();
        click(login, R.id.btn_go_login_by_pwd);
        // The number is typed before going to the reset screen, which reads it from this field.
        type(login, R.id.et_phone_number, member.getMobile());
        click(login, R.id.btn_go_forger_password);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ForgetPasswordActivity forget = open(login, ForgetPasswordActivity.class);
        type(forget, R.id.edit_verification, SERVER.getSmsCode(member.getMobile()));
        type(forget, R.id.edit_password, "newpass123");
        click(forget, R.id.btn_ok);
        waitUntil(forget::isFinishing);

        // The new password is checked by a fresh password login, sent MD5 encoded with country
        // code 86 as the app sends it.
        LoginByPwTask task = new LoginByPwTask();
        task.start(member.getMobile(), "86", com.ixrorel.basic.utils.MD5.encode("newpass123"));
        assertEquals(member.getDisplayId(), call(task).data.getDisplayId());
    }

    // ---------------------------------------------------------------- edit profile

    @Test
    public void editProfileSavesAvatarNameSignatureSexAndBirthday() {
        // A new member logged in, whose own page is opened from the main screen.
        MemberBean member = newMember();
        PersonalCenterActivity mine = personalPage();
        click(mine, R.id.btn_edit);
        EditUserInfoActivity edit = open(mine, EditUserInfoActivity.class);

        grantPictures();
        click(edit, R.id.avatar_item);
        // The picker here is started with a plain intent, and its answer leads the editor to start
        // the uCrop screen next.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureInGallery()));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // uCrop runs for real on the picked picture, and its result code and intent are handed
        // back to the editor as its activity result.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        click(edit, R.id.nickname_item);
        answer(edit, EditNickNameActivity.class, "新名字");
        click(edit, R.id.signature_item);
        answer(edit, EditSignatureActivity.class, "一句话介绍");
        click(edit, R.id.sex_item);
        // The sex dialog's tv_woman stores sex 2, checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        click(edit, R.id.birthday_item);
        // Confirming the birthday dialog without changing it is enough to set a non-zero birthday.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // a save whose avatar upload can't reach the server closes its loading dialog and stays
        whileTheServerCannotBeReached(() -> {
            click(edit, R.id.tv_right);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertFalse(edit.isFinishing());
        // The same edits are saved again with the server reachable, so nothing typed is lost by
        // the failed save.
        click(edit, R.id.tv_right);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        UserDetailBean me = call(new GetUserDetailTask(member.getDisplayId())).data;
        assertEquals("新名字", me.getNickname());
        assertEquals("一句话介绍", me.getSignature());
        assertEquals(2, me.getSex());
        assertTrue(me.getBirthday() != 0);
        // The avatar must differ from the new member's, which may have had none at all.
        assertFalse(me.getAvatar().getB().equals(member.getAvatar() == null ? null : member.getAvatar().getB()));
        // opened again, saving with nothing changed says so
        EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        click(again, R.id.tv_right);
        assertEquals("没有修改任何信息", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    // ---------------------------------------------------------------- logout

    @Test
    public void logoutFromSettingsForgetsTheMemberHereAndOnTheServer() {
        // The member is kept so the old token can be put back after logout.
        MemberBean member = newMember();
        SettingActivity settings = settingsScreen();
        click(settings, R.id.logout);
        assertTrue(settings.isFinishing());
        assertFalse(CurrentData.isLogin());
        // Gives the logout request time to reach the server after the screen has already closed.
        settle(500);

        // Logging the old member back in locally reuses its token; the server must refuse it,
        // since call sets result 1 only on success.
        CurrentData.login(member);
        assertTrue(call(new GetUserDetailTask(null)).result != 1);
    }

    // ---------------------------------------------------------------- agreements

    @Test
    public void agreementsOpenFromTheLoginScreenAndTheTermsDialog() {
        LoginActivity login = loginScreen();
        TextView agreement = login.findViewById(R.id.tv_private_agreement);
        // The agreement text carries exactly two clickable spans; the first leads to the privacy
        // policy page.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").endsWith("privacy-policy.html"));
        // The web screen must open on that url without finishing right away.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertFalse(web.isFinishing());

        OverlordClauseActivity terms = Robolectric.buildActivity(OverlordClauseActivity.class).setup().get();
        // On the terms screen the second span leads to the concealment policy page.
        TextView message = terms.findViewById(R.id.tv_msg);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[1].onClick(message);
        assertTrue(shadowOf(terms).getNextStartedActivity().getStringExtra("url").endsWith("privacy-policy-conceal.html"));
        // Agreeing to the terms returns RESULT_OK and closes the screen.
        click(terms, R.id.btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
    }

    // ---------------------------------------------------------------- how a user gets there

    /** The main screen's "我的" while logged out opens the login screen. */
    static LoginActivity loginScreen() {
        // The "我的" button routes by login state, so this needs no member logged in; with one
        // logged in, open fails on the class check.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index, R.id.btn_mine);
        return open(index, LoginActivity.class);
    }

    /** The main screen's "我的" while logged in opens one's own page. */
    static PersonalCenterActivity personalPage() {
        // Needs a member logged in, otherwise the started activity is the login screen and open
        // fails.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        click(index, R.id.btn_mine);
        PersonalCenterActivity mine = open(index, PersonalCenterActivity.class);
        // Gives the page time to load the member's data before it is clicked.
        settle(300);
        return mine;
    }

    /** SMS sign-in of a number from the login screen. */
    static LoginActivity smsLogin(String mobile) {
        // The same steps as a user's SMS login; a new number ends up routed to the new-user setup,
        // which callers open.
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone_number, mobile);
        click(login, R.id.btn_send_code);
        // The code is read from SERVER only after the send request has reached it.
        waitUntil(() -> SERVER.getSmsCode(mobile) != null);
        type(login, R.id.et_code, SERVER.getSmsCode(mobile));
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        return login;
    }

    /** QQ sign-in from the login screen, through QQAuthActivity and the QQ stand-in. */
    static LoginActivity qqLogin(LoginActivity login) {
        // The QQ button starts QQAuthActivity; its intent is kept to pass the result back to the
        // matching request.
        click(login, R.id.btn_login4qq);
        Intent toQq = shadowOf(login).getNextStartedActivity();
        QQAuthActivity qq = Robolectric.buildActivity(QQAuthActivity.class, toQq).setup().get();
        waitUntil(qq::isFinishing);
        // receiveResult delivers QQAuthActivity's result to the login screen as if that screen had
        // finished normally.
        shadowOf(login).receiveResult(toQq, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        waitUntil(login::isFinishing);
        return login;
    }

    /**
     * Reached through one's own page, so a member must be logged in.
     */
    static SettingActivity settingsScreen() {
        PersonalCenterActivity mine = personalPage();
        click(mine, R.id.btn_setting);
        return open(mine, SettingActivity.class);
    }

    /**
     * Takes the intent the screen started, so each started screen can be opened once; it fails
     * clearly if nothing was started or another class was.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume as Android would, so its views
        // exist on return.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(100);
        return activity;
    }

    /**
     * Fails if the view is disabled, so a click that a user could not make never passes silently;
     * settle then lets the click's work run.
     */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        settle(100);
    }

    /**
     * Focus is taken before the text is set, as a user typing into the field would do.
     */
    static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text matches exactly, or
     * null if none does.
     */
    static View withText(View root, String text) {
        // contentEquals compares the text as characters, so styled text with spans still matches a
        // plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the text screen the profile editor started, writes the text, saves, and hands the answer back. */
    static void answer(Activity editor, Class<? extends Activity> type, String text) {
        // Checks that the editor started the expected text screen before building it from that
        // intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        type(screen, R.id.et_content, text);
        click(screen, R.id.tv_right);
        // The text screen's result code and intent go back to the editor under the same request it
        // started.
        shadowOf(editor).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Types a number, asks for a code, types the code SERVER keeps for that number and confirms;
     * returns once the bind screen closes.
     */
    static void bindPhone(BindPhoneActivity bind, String mobile) {
        type(bind, R.id.et_phone_number, mobile);
        click(bind, R.id.tv_send_code);
        waitUntil(() -> SERVER.getSmsCode(mobile) != null);
        type(bind, R.id.et_code, SERVER.getSmsCode(mobile));
        click(bind, R.id.btn_ok);
        waitUntil(bind::isFinishing);
    }

    /**
     * Gives 13700000000 plus the time's last six digits times 100 plus the counter, e.g. 123456
     * and counter 0 give 13712345600. The 137 prefix keeps these apart from newMember's 139
     * numbers.
     */
    static String freshMobile() {
        return String.valueOf(13700000000L + (System.nanoTime() % 1000000) * 100 + numbers++);
    }

    /** A QQ account as the QQ stand-in of this test signs it in: no phone. */
    static LoginByThirdTask thirdAccount() {
        // The same id is used as uid, openId and token, all made unique by freshMobile, so each
        // call makes a new account.
        LoginByThirdTask task = new LoginByThirdTask();
        String id = "T" + freshMobile();
        task.addParams("uid", id);
        task.addParams("openId", id);
        task.addParams("nick", "第三方");
        task.addParams("type", "2");
        task.addParams("token", id);
        task.addParams("gender", "1");
        return task;
    }

    /**
     * A profile edit sending one field, sent as the member now logged in.
     */
    static com.ixrorel.app.network.user.EditUserInfoTask profile(String key, String value) {
        com.ixrorel.app.network.user.EditUserInfoTask task = new com.ixrorel.app.network.user.EditUserInfoTask();
        task.addParams(key, value);
        return task;
    }

    /** What the WeChat app sends back to the requesting app's WXEntryActivity after the user agrees. */
    static Intent weChatAnswer(String code) {
        // A successful authorization answer carrying the given code, turned into extras the way
        // the SDK reads them back.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdk = 0x27000D41;
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The intent names the package's wxapi.WXEntryActivity by class name, which test 124
        // resolves through the manifest.
        Intent intent = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity").putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The checksum is computed by the SDK's routine from the same content, SDK version and
        // sender package set just above, so those three values must stay in step with it.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return intent;
    }

    /**
     * Both permissions are granted to the application, so picker and camera paths do not stop at a
     * permission request.
     */
    static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A picture as the system picker hands it back: a content Uri of the gallery, whose DATA column names the file. */
    static Uri pictureInGallery() {
        try {
            // A unique name per call, so pictures made in one run never overwrite each other.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + System.nanoTime() + ".png");
            // A small solid-colour PNG is enough for the picker, the cropper and the upload to
            // handle as a real picture.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Registers the Gallery provider under the authority of the uri built next, so queries
            // on that uri reach it.
            Robolectric.setupContentProvider(Gallery.class, "gallery.test");
            Uri uri = Uri.parse("content://gallery.test/images").buildUpon().appendQueryParameter("path", file.getPath()).build();
            // openInputStream on the uri then reads the written file, since the shadow resolver
            // serves the registered stream for it.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new java.io.FileInputStream(file);
                } catch (java.io.FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return uri;
        } catch (Exception e) {
            // Any failure to make the picture fails the test at once rather than later in the
            // screen.
            throw new AssertionError(e);
        }
    }

    /** The device's gallery: answers DATA with the file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Nothing to set up; the provider keeps no state and answers every query from the uri
         * alone.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores projection, selection and order: every query returns one row whose DATA is the
         * uri's path parameter, null when the uri has none.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }

        /**
         * Every uri is reported as a PNG image, matching the files pictureInGallery writes.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null and changes nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Nothing is ever deleted; the count of removed rows is always 0.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /**
         * Nothing is ever updated; the count of changed rows is always 0.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
