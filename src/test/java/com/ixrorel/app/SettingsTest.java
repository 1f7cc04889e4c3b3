/*
 * Drives the app's settings and nearby screens under Robolectric the way a user would, and checks
 * the results both on screen and on the local server (SERVER). follow() takes the next activity
 * the current one started and builds it from that very intent. ownPage() and settings() chain
 * clicks from the launcher through it, and row() and withText() find views inside laid-out lists
 * and dialogs. Started intents are consumed in order, so a test that only inspects an intent takes
 * it off the queue before the next follow(). The later tests cover app update, screens reached
 * only by intent or link, file logging, statistics and crash reports.
 */
package com.ixrorel.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.app.activities.NewVersionActivity;
import com.ixrorel.app.activities.PermissionActivity;
import com.ixrorel.app.activities.WebActivity;
import com.ixrorel.app.activities.setting.BlackListActivity;
import com.ixrorel.app.activities.setting.FeedbackActivity;
import com.ixrorel.app.activities.setting.NotificationSettingActivity;
import com.ixrorel.app.activities.setting.SettingActivity;
import com.ixrorel.app.activities.user.PersonalCenterActivity;
import com.ixrorel.app.activities.user.VerificationPhoneActivity;
import com.ixrorel.app.library.activity.LocalConfigActivity;
import com.ixrorel.app.library.activity.PluginInfoActivity;
import com.ixrorel.app.library.activity.SettingLogActivity;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.GetBlacksTask;
import com.ixrorel.app.network.user.BlackUserTask;
import com.ixrorel.app.permission.PermissionCallback;
import com.ixrorel.app.server.CheckVersionService;
import com.ixrorel.app.view.CommonSettingItemView;
import com.ixrorel.basic.log.ActionAgent;
import com.ixrorel.basic.log.Log;
import com.ixrorel.pushlibrary.activity.Tips4NotificationActivity;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens reached from them, app update, the screens nothing opens, statistics. */
public class SettingsTest extends AppTest {

    /** Builds the screen the activity started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity consumes
        // each intent, so an earlier start still queued would be returned here and fail the class
        // check below.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the started intent keeps its extras. The settle gives the new screen's
        // first loads time to run before the caller looks at it.
        T a = Robolectric.buildActivity(type, next).setup().get();
        settle(300);
        return a;
    }

    /** The app's start → "我的" → one's own page. */
    static Activity ownPage() {
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        settle(300);
        // The "mine" button starts PersonalCenterActivity, which follow() then builds.
        index.findViewById(R.id.btn_mine).performClick();
        return follow(index, PersonalCenterActivity.class);
    }

    /** Own page → settings. */
    static SettingActivity settings() {
        Activity page = ownPage();
        page.findViewById(R.id.btn_setting).performClick();
        return follow(page, SettingActivity.class);
    }

    /** The row at the position, after laying the list out. */
    static View row(RecyclerView rv, int i) {
        // A RecyclerView binds no rows until it has a size, so it is measured and laid out at
        // exactly 1080 by 1920 px first. A position outside that area has no holder, and the
        // method then returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /** The view under root whose text is the text. */
    static View withText(View root, String text) {
        // Searches depth-first in pre-order and returns the first TextView whose whole text equals
        // the given one, or null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void settingsShowTheirStateClearTheCacheAndOpenTheirScreens() throws Exception {
        newMember();
        // The 3000 bytes in the external cache give the size the subtitle must show: 3000 / 1024
        // is about 2.93, hence the "2.9" prefix below.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        SettingActivity set = settings();
        String mobile = CurrentData.getDefault().getMobile();
        CommonSettingItemView phone = set.findViewById(R.id.item_bind_phone);
        // The number is masked by keeping its first three characters and everything from index 7
        // on, so an 11-digit number shows its first three and last four digits around "****".
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), phone.getSubTitle());
        assertEquals("v1.0.0", ((TextView) set.findViewById(R.id.version)).getText().toString());
        CommonSettingItemView cache = set.findViewById(R.id.item_clear_cache);
        // The cache size is filled in after the screen opens, so the test waits for it before
        // clicking the item.
        waitUntil(() -> cache.getSubTitle() != null && cache.getSubTitle().startsWith("2.9"));
        cache.performClick();
        waitUntil(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        set.findViewById(R.id.item_user_privacy).performClick();
        // The web screen is only checked by its intent, and reading it here takes it off the queue
        // so later follow() calls see only later starts.
        Intent web = shadowOf(set).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/about/privacy-policy-conceal.html"));

        set.findViewById(R.id.item_notification).performClick();
        NotificationSettingActivity notification = follow(set, NotificationSettingActivity.class);
        notification.findViewById(R.id.notification_push).performClick();
        // The push item opens the system's app-details screen for this package rather than an
        // in-app screen.
        Intent system = shadowOf(notification).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.ixrorel.app", system.getDataString());

        set.findViewById(R.id.item_local_config).performClick();
        LocalConfigActivity local = follow(set, LocalConfigActivity.class);
        assertNotNull(withText(local.findViewById(R.id.tv_center), "本地配置"));
        local.findViewById(R.id.rb_source_mic).performClick();
        assertEquals(MediaRecorder.AudioSource.MIC, CurrentData.getLocalConfig().getAudioSource());
        local.findViewById(R.id.rb_source_default).performClick();

        phone.performClick();   // the bound phone is changed after a code sent to it
        // The confirmation dialog's button is found by its text in the dialog's decor view.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        follow(set, VerificationPhoneActivity.class);
        // The server holds a code for the bound number, which shows that the code was requested on
        // the way to the verification screen.
        assertNotNull(SERVER.getSmsCode(mobile));
    }

    @Test
    public void blacklistListsTheBlockedAndUnblocks() {
        newMember();
        // Blocks member 100003 through the API before the screen opens, so the list has one entry.
        // A result of 1 is what the server answers for success.
        assertEquals(1, call(new BlackUserTask("100003")).result);
        SettingActivity set = settings();
        set.findViewById(R.id.item_blacklist).performClick();
        BlackListActivity black = follow(set, BlackListActivity.class);
        RecyclerView list = black.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View first = row(list, 0);
        assertNotNull(withText(first, "老陈讲故事"));
        // Removing the row unblocks the member. The server is then queried again at page 1, so the
        // change is confirmed there and not only in the adapter.
        first.findViewById(R.id.tv_remove).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        GetBlacksTask blacks = new GetBlacksTask(true);
        blacks.addParams("page", "1");
        assertTrue(call(blacks).data.getList().isEmpty());
    }

    @Test
    public void feedbackSendsTheTextContactAndPickedImage() throws Exception {
        MemberBean me = newMember();
        // Both permissions are granted up front so that the click on the image picker is not
        // interrupted by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A few bytes are enough, because the test checks that an image is uploaded and
        // referenced, not what it shows.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        SettingActivity set = settings();
        set.findViewById(R.id.item_feedback).performClick();
        FeedbackActivity feedback = follow(set, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("录音时偶尔没有声音");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("qq 12345");
        feedback.findViewById(R.id.iv_select).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's result comes back as a file URI, the way a content picker would return a
        // choice.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        feedback.findViewById(R.id.tv_right).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("反馈信息已发送", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> all = SERVER.getFeedback();
        // The newest feedback on the server is the one this test sent.
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals(me.getDisplayId(), sent.get("from"));
        @SuppressWarnings("unchecked")
        Map<String, String> content = new com.google.gson.Gson().fromJson((String) sent.get("content"), Map.class);
        assertEquals("录音时偶尔没有声音", content.get("content"));
        assertEquals("qq 12345", content.get("category"));
        assertTrue(content.get("images").contains("/files/upload/10001/"));
    }

    @Test
    public void updateOnWifiDownloadsChecksAndOffersTheNewVersion() throws Exception {
        // Wi-Fi is active, so the update service is allowed to download.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The same signature is given to the installed package and to the downloaded archive, so
        // this time the signature check passes and the offer is made.
        Signature release = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(pm).getInternalMutablePackageInfo("com.ixrorel.app").signatures = new Signature[]{release};
        // Robolectric can't collect an APK's certificates (see the report): the platform parser's answer for
        // the downloaded file is given here, the app still checks package name and signatures against it.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "zhisheng_new_version.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.ixrorel.app";
        archive.signatures = new Signature[]{release};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // The launcher starts several services. Only the CheckVersionService intent is taken, so
        // the service runs with the same intent the app built.
        Robolectric.buildActivity(IndexActivity.class).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!CheckVersionService.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CheckVersionService.class, start).create().startCommand(0, 1);
        Intent[] offer = new Intent[1];
        waitUntil(() -> (offer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(NewVersionActivity.class.getName(), offer[0].getComponent().getClassName());
        // The offer screen starts only after the file has been written, so its length must be
        // above zero.
        assertTrue(apk.length() > 0);

        Activity screen = Robolectric.buildActivity(NewVersionActivity.class, offer[0]).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title carries the version from the server's offer.
        assertEquals("最新版本1.0.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_install).performClick();
        // The install intent opens the archive as a package through the app's FileProvider
        // authority, not through a file URI.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixrorel.app.fileprovider", install.getData().getAuthority());
        // Cancelling closes the dialog and finishes the offer screen.
        dialog.findViewById(R.id.btn_cancel).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void screensThatNothingOpensWork() throws Exception {
        List<String> heard = new ArrayList<>();
        // The callback records each outcome in order, so the assertion below shows exactly which
        // callbacks ran.
        PermissionActivity.start(RuntimeEnvironment.getApplication(), new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new PermissionCallback() {
                    public void onGranted() { heard.add("granted"); }
                    public void onDenied(String p) { heard.add("denied " + p); }
                    public void onNeverAskAgain(String p) { heard.add("never " + p); }
                });
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        assertEquals(2, shadowOf(permission).getLastRequestedPermission().requestedPermissions.length);
        // Request code 100, with camera granted and audio denied. Only the denied permission is
        // reported, as never-ask-again, onGranted is not called, and the screen finishes.
        permission.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[never android.permission.RECORD_AUDIO]", heard.toString());
        assertTrue(permission.isFinishing());

        Tips4NotificationActivity tips = Robolectric.buildActivity(Tips4NotificationActivity.class).setup().get();
        // On this tips screen, the button opens the system's notification settings for the app,
        // naming the package in the extra.
        tips.findViewById(R.id.btn_install).performClick();
        Intent notify = shadowOf(tips).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notify.getAction());
        assertEquals("com.ixrorel.app", notify.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(tips.isFinishing());

        PluginInfoActivity plugins = Robolectric.buildActivity(PluginInfoActivity.class).setup().get();
        assertNotNull(withText(plugins.findViewById(R.id.tv_center), "插件信息"));
        assertNotNull(withText(plugins.findViewById(R.id.tv_share), "未加载"));
        assertNotNull(withText(plugins.findViewById(R.id.tv_push), "还没做"));

        SettingLogActivity log = Robolectric.buildActivity(SettingLogActivity.class).setup().get();
        assertNotNull(withText(log.findViewById(R.id.tv_center), "日志设置"));
        // Switching to file logging creates one file whose name starts with "log_" under
        // files/logs.
        log.findViewById(R.id.btn_log_file).performClick();
        Log.i("SettingsTest", "to the file");
        File[] files = new File(log.getFilesDir(), "logs").listFiles();
        assertTrue(files != null && files.length == 1 && files[0].getName().startsWith("log_"));
        // the file logger buffers its lines (xlog's async mode): flushed, the line reads [level][tag] message
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(Log.class, "logProtocol"), "appenderFlush",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8").contains("[I][SettingsTest] to the file"));
        // Logging is switched off again afterwards.
        log.findViewById(R.id.btn_log_none).performClick();

        // The deep link must resolve to the personal page through the manifest. Member 100002's
        // name appears once the page has loaded from the server.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ixrorel://app/user?uid=100002"));
        assertEquals(PersonalCenterActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(PersonalCenterActivity.class, link).setup().get();
        TextView name = page.findViewById(R.id.name_tv);
        waitUntil(() -> "小雨点".equals(name.getText().toString()));
    }

    /** High-level events, and crashes through ACRA and the app's SenderFactory, reach the server. */
    @Test
    public void statisticsAndCrashReportsReachTheServer() throws Exception {
        // Robolectric runs the Application's onCreate (which binds PostOffice through Statistician) and idles
        // the looper before a test can hand out the service's binder, and the chain's singletons outlive it:
        // start the chain again as IxrorelApplication does, with PostOffice bindable as on a device.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The binder of a fully set-up PostOffice is registered, so a bindService for this intent
        // connects to it.
        Intent office = new Intent(app, com.ixrorel.statistics.wrap.PostOffice.class);
        android.os.IBinder binder = Robolectric.setupService(com.ixrorel.statistics.wrap.PostOffice.class).onBind(office);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(office, office.getComponent(), binder);
        // Clearing both singletons makes getInstance build new ones that bind again, now to the
        // registered binder.
        for (Class<?> type : new Class<?>[]{com.ixrorel.statistics.Statistician.class, com.ixrorel.app.statistics.Reporter.class}) {
            java.lang.reflect.Field single = type.getDeclaredField(type == com.ixrorel.statistics.Statistician.class ? "statistician" : "reporter");
            single.setAccessible(true);
            single.set(null, null);
        }
        com.ixrorel.basic.log.Config.setAction(com.ixrorel.app.statistics.Reporter.getInstance(app));
        java.lang.reflect.Field bound = com.ixrorel.statistics.Statistician.class.getDeclaredField("mService");
        bound.setAccessible(true);
        // Events are sent only once the new Statistician holds the bound service.
        waitUntil(() -> bound.get(com.ixrorel.statistics.Statistician.getInstance(app)) != null);

        // The report count is taken before logging, so any increase comes from this event at the
        // highest level.
        int before = SERVER.getReports();
        ActionAgent.log(ActionAgent.LEVEL.HEIGHT, 1, "settings", "opened");
        waitUntil(() -> SERVER.getReports() > before);
        // an event of any other level goes to the day's log file
        com.ixrorel.statistics.wrap.IPostOffice.Stub.asInterface(binder).post(ActionAgent.LEVEL.LOW, "{\"settings\":\"opened\"}");
        assertTrue(new File(app.getFilesDir(), "logs/json").list().length > 0);

        // ACRA saves the crash (as for an uncaught one, short of ending the process) and schedules its sender job,
        // which Android would run in the ":acra" process: run here with the work that ACRA enqueued
        ACRA.getErrorReporter().handleException(new IllegalStateException("崩溃"));
        // The first pending job must run SenderService, which is the job that sends the saved
        // report.
        assertEquals(SenderService.class.getName(), ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getAllPendingJobs().get(0).getService().getClassName());
        // The work intent carries the approve-first flag and ACRA's config, which SenderService
        // reads when it handles the work.
        Intent work = new Intent().putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true).putExtra(SenderService.EXTRA_ACRA_CONFIG, ACRA.getConfig());
        int crashed = SERVER.getReports();
        // onHandleWork is not public, so it is called through reflection on a set-up service.
        ReflectionHelpers.callInstanceMethod(Robolectric.setupService(SenderService.class), "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent.class, work));
        waitUntil(() -> SERVER.getReports() > crashed);
    }
}
