/*
 * Drives a settings screen: it shows the app version and a masked bound phone number, makes this
 * activity the listener for every row, and routes taps to other screens, web pages, phone
 * rebinding, cache clearing or logout. The base activity's hooks find the views, fill in text,
 * register listeners and, in onRequestData, start a background walk of the external cache
 * directory. The cacheSize field is shared by that walk and by the clear walk. The first adds file
 * lengths and the second subtracts the lengths of files it deletes. Both write the running total
 * into the cache row's subtitle on the main thread.
 */
package com.ixrorel.app.activities.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.activities.WebActivity;
import com.ixrorel.app.activities.user.BindPhoneActivity;
import com.ixrorel.app.activities.user.VerificationPhoneActivity;
import com.ixrorel.app.dialog.CommonDialog;
import com.ixrorel.app.library.BaseWhiteActivity;
import com.ixrorel.app.library.activity.LocalConfigActivity;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.LogoutTask;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.app.tool.FileTreeWalker;
import com.ixrorel.app.tool.Formatter;
import com.ixrorel.app.view.CommonSettingItemView;
import com.ixrorel.app.view.CommonTitleView;
import com.ixrorel.app.view.SwitchSettingItemView;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.ThreadOffice;
import com.ixrorel.basic.view.UIToast;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends BaseWhiteActivity
        implements SwitchSettingItemView.OnCheckedChangeListener, View.OnClickListener, CommonTitleView.OnTitleClickListener {

    private CommonTitleView mCommonTitleView;

    private SwitchSettingItemView mNightModeItem;
    private CommonSettingItemView mBlacklistItem;
    private CommonSettingItemView mNotificationItem;
    private CommonSettingItemView mFeedbackItem;
    private CommonSettingItemView mBindPhoneItem;
    private CommonSettingItemView mUserAgreementItem;
    private CommonSettingItemView mPrivateAgreementItem;
    private CommonSettingItemView mClearCacheItem;

    private TextView mLogoutTv;
    private TextView mVersionTv;

    /**
     * Running byte total of the non-directory files under the external cache directory. It grows
     * in setCacheSize, shrinks in clearCache, and is read only to format the subtitle.
     */
    private long cacheSize;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onFindView() {
        mCommonTitleView = findViewById(R.id.titleview);
        mNightModeItem = findViewById(R.id.item_night_mode);
        mBlacklistItem = findViewById(R.id.item_blacklist);
        mNotificationItem = findViewById(R.id.item_notification);
        mFeedbackItem = findViewById(R.id.item_feedback);
        mBindPhoneItem = findViewById(R.id.item_bind_phone);
        mUserAgreementItem = findViewById(R.id.item_user_agreement);
        mPrivateAgreementItem = findViewById(R.id.item_user_privacy);
        mClearCacheItem = findViewById(R.id.item_clear_cache);
        mNightModeItem = findViewById(R.id.item_night_mode);
        mLogoutTv = findViewById(R.id.logout);
        mVersionTv = findViewById(R.id.version);
    }

    @Override
    protected boolean onInitData() {
        // Nothing is loaded here; the screen reads no intent extras.
        return true;
    }

    @Override
    protected void onInitView() {
        mVersionTv.setText(getVersion());
        // Masks the stored mobile as its first three characters, four asterisks, then everything
        // from index 7, so 12345678901 shows as 123****8901. A number shorter than seven
        // characters makes substring throw. A null or empty number leaves the subtitle as laid
        // out.
        if (!TextUtils.isEmpty(CurrentData.getDefault().getMobile())) {
            mBindPhoneItem.setSubTitle(
                    CurrentData.getDefault().getMobile().substring(0, 3) +
                            "****" +
                            CurrentData.getDefault().getMobile().substring(7));
        }
    }

    @Override
    protected void onSetListener() {
        // Every row shares this activity as its listener, so all taps arrive in onClick and are
        // told apart by view id. The night mode row gets both a checked-change and a click
        // listener.
        mCommonTitleView.setOnTitleClickListener(this);
        mNightModeItem.setOnCheckedChangeListener(this);
        mBlacklistItem.setOnClickListener(this);
        mNotificationItem.setOnClickListener(this);
        mFeedbackItem.setOnClickListener(this);
        mBindPhoneItem.setOnClickListener(this);
        mUserAgreementItem.setOnClickListener(this);
        mPrivateAgreementItem.setOnClickListener(this);
        mClearCacheItem.setOnClickListener(this);
        mNightModeItem.setOnClickListener(this);
        mLogoutTv.setOnClickListener(this);
    }

    @Override
    protected void onRequestData() {
        setCacheSize();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids with no case fall to the default and do nothing.
        switch (v.getId()) {
            case R.id.item_local_config:
                startActivity(new Intent(context, LocalConfigActivity.class));
                break;
            case R.id.item_notification:
                startActivity(new Intent(context, NotificationSettingActivity.class));
                break;
            case R.id.item_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.item_bind_phone:
                changePhone();
                break;
            case R.id.item_blacklist:
                startActivity(new Intent(context, BlackListActivity.class));
                break;
            // Both agreement rows open the same web screen and differ only in the url extra passed
            // to it.
            case R.id.item_user_agreement: {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.app.example/about/privacy-policy.html");
                context.startActivity(intent);
                break;
            }
            case R.id.item_user_privacy: {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.app.example/about/privacy-policy-conceal.html");
                context.startActivity(intent);
                break;
            }
            case R.id.item_clear_cache:
                clearCache();
                break;
            // Logs out and closes this screen; see Logout.
            case R.id.logout:
                Logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchSettingItemView view, boolean checked) {
        // The switch only shows a toast naming its new state; nothing is stored here.
        if (checked) {
            UIToast.show(context, "open");
        } else {
            UIToast.show(context, "close");
        }
    }

    private String getVersion() {
        // Reads the installed package's versionName and prefixes it with v, so a versionName of
        // x.y shows as vx.y. If the lookup throws, the stack trace is printed and an empty string
        // is shown.
        PackageManager mPackageManager = context.getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            return "v" + mPackageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void Logout() {
        // Fires the logout request with no listener and without tracking it, then clears the local
        // session at once. The screen therefore closes without waiting for the server's answer.
        // RESULT_OK is returned to whatever started this screen for a result.
        LogoutTask task = new LogoutTask();
        HttpClient.getInstance().startRequest(task);
        CurrentData.logout();
        setResult(RESULT_OK);
        finish();
    }

    private void changePhone() {
        // With no bound number it goes straight to binding. Otherwise it asks for confirmation and
        // shows the number masked the same way as the subtitle.
        if (TextUtils.isEmpty(CurrentData.getDefault().getMobile())) {
            startActivity(new Intent(context, BindPhoneActivity.class));
            return;
        }
        // The button in the negative slot sends a verification SMS to the current number; the
        // positive-slot button has an empty handler.
        new CommonDialog.Builder(this)
                .setMessage("更换已绑定的手机号", R.color.color_101010)
                .setSmallMessage("当前绑定的手机号" +
                        CurrentData.getDefault().getMobile().substring(0, 3) +
                        "****" +
                        CurrentData.getDefault().getMobile().substring(7), R.color.color_101010)
                .setNegativeButton("确定", v -> sendVerifcode(CurrentData.getDefault().getMobile()), R.color.color_666666)
                .setPositiveButton("取消", v -> {
                }, R.color.color_666666)
                .show();
    }

    /**
     * Requests an SMS code for the bound number. Only on success is the change recorded as an
     * analytics event and the verification screen opened; a failure shows the server's message.
     */
    private void sendVerifcode(String mobile) {
        SendVerificationSmsTask task = new SendVerificationSmsTask();
        task.setListener(new BasicInternalTask.ResponseListener<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean bean) {
                MobclickAgent.onEvent(getApplicationContext(), "personal_center",
                        "更换手机号绑定");
                startActivity(new Intent(context, VerificationPhoneActivity.class));
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(getApplicationContext(), message);
            }

            @Override
            public void onComplete(boolean success) {

            }
        });
        // Passes country 86, the same value BindPhoneActivity sends. The request is tracked in the
        // inherited mCompositeDisposable like the other streams here.
        task.start(mobile, "86", 4, 1, "");
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(task));
    }

    private void setCacheSize() {
        // Lists all entries under the external cache directory and runs the stream on the
        // ThreadOffice executor, so file sizes are read off the main thread.
        mCompositeDisposable.add(Observable.fromIterable(new FileTreeWalker().walk(getExternalCacheDir()))
                .subscribeOn(Schedulers.from(ThreadOffice.getDefault()))
                .filter(file -> !file.isDirectory())
                .map(file -> {
                    // Each file adds to the running total and emits the total so far, so the
                    // subtitle counts up. Files of 1000 and 2000 bytes emit totals of 1000 and
                    // then 3000 bytes.
                    cacheSize += file.length();
                    // Formatter splits the byte count into a value and a unit, which are joined
                    // without a separator.
                    Formatter.BytesResult result = Formatter.formatFileSize(cacheSize);
                    return result.value + result.units;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mClearCacheItem::setSubTitle, Throwable::printStackTrace));
    }

    private void clearCache() {
        // Records the clear as an analytics event before anything is deleted.
        MobclickAgent.onEvent(getApplicationContext(), "personal_center",
                "清理缓存");
        // Walks the same entries as setCacheSize on the same executor, deleting each non-directory
        // file.
        mCompositeDisposable.add(Observable.fromIterable(new FileTreeWalker().walk(getExternalCacheDir()))
                .subscribeOn(Schedulers.from(ThreadOffice.getDefault()))
                .filter(file -> !file.isDirectory())
                .map(file -> {
                    // The length is read before deleting, because a deleted file reports length 0.
                    // It is subtracted only if delete returns true, so files that stay on disk
                    // remain in the total. With a 3000-byte total, deleting a 1000-byte file
                    // leaves 2000, while a failed delete leaves 3000.
                    long length = file.length();
                    if (file.delete()) {
                        cacheSize -= length;
                    }
                    Formatter.BytesResult result = Formatter.formatFileSize(cacheSize);
                    return result.value + result.units;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> {
                    // Runs after observeOn, so the subtitle is set on the main thread after each
                    // file. The success toast fires on completion even when no files were found or
                    // some deletions failed. An error skips the toast and only prints the trace.
                    mClearCacheItem.setSubTitle(s);
                    return s;
                })
                .doOnComplete(() -> UIToast.show(context, "清除缓存成功"))
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace));
    }
}
