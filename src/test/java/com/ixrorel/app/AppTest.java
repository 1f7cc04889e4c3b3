package com.ixrorel.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.ixrorel.app.dao.PublishDataCenter;
import com.ixrorel.app.media.VoiceController;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.server.PlayerService;
import com.ixrorel.app.server.PublishService;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.LoginBySmsTask;
import com.ixrorel.app.network.user.SendVerificationSmsTask;
import com.ixrorel.basic.net.ConfigConstant;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.server.Server;
import com.google.android.exoplayer2.SimpleExoPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the app's tests: one server stand-in on a free port for the whole run, named by the setting that the
 * Application reads; helpers that let the main looper run while the app's background work answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static final Server SERVER = Server.start(0);

    /** Runs in the sandbox before Android creates the Application, which reads the setting. */
    @BeforeClass
    public static void pointTheAppAtTheServer() {
        com.facebook.soloader.SoLoader.setInTestMode();
        System.setProperty(IxrorelApplication.SERVER_PROPERTY, "127.0.0.1:" + SERVER.getPort());
    }

    /** Statics outlive a test in the sandbox: each test starts logged out, with no uploads kept from another test. */
    @Before
    public void startLoggedOut() {
        CurrentData.logout();
        ReflectionHelpers.setStaticField(PublishDataCenter.class, "dataCenter", null);
        bindServices();
    }

    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * A test's services end with it, as with the app's process: they leave the EventBus and release their players.
     * ACRA keeps the Application it was first given in a static: the next test's Application sets it up anew.
     */
    @After
    public void endServices() {
        for (ServiceController<? extends Service> service : services) service.destroy();
        services.clear();
        ReflectionHelpers.setStaticField(org.acra.ACRA.class, "mApplication", null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Robolectric creates no bound service by itself: as Android would, this creates the app's bound services
     * and hands their binders to whoever binds them.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(PlayerService.class, PublishService.class)) {
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            services.add(service);
            IBinder binder = service.get().onBind(intent);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        }
    }

    /** Runs the main looper, its clock going on with the real time waited, until the condition holds (30 s at most, for a loaded machine). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** What a task's listener heard. */
    protected static final class Answer<T> {
        public boolean done;
        public T data;
        public int result;
        public String msg;
    }

    /** Starts a task as the screens do (HttpClient) and waits for its listener. */
    protected static <T> Answer<T> call(BasicInternalTask<T> task) {
        Answer<T> answer = new Answer<>();
        task.setListener(new BasicInternalTask.ResponseListener<T>() {
            @Override
            public void onSuccess(T data) {
                answer.data = data;
                answer.result = 1;
                answer.done = true;
            }

            @Override
            public void onFailure(int result, String msg) {
                answer.result = result;
                answer.msg = msg;
                answer.done = true;
            }
        });
        HttpClient.getInstance().startRequest(task);
        waitUntil(() -> answer.done);
        return answer;
    }

    private static int mobiles = 0;

    /** A new account (SMS login with a fresh number), logged in as the app keeps it. */
    protected static MemberBean newMember() {
        return logIn(String.valueOf(13900000000L + (System.nanoTime() % 1000000) * 100 + mobiles++));
    }

    /** The account of a mobile number (made on first use), logged in by SMS as the app keeps it. */
    protected static MemberBean logIn(String mobile) {
        SendVerificationSmsTask sms = new SendVerificationSmsTask();
        sms.start(mobile, "86", 1, 1, "");
        call(sms);
        LoginBySmsTask login = new LoginBySmsTask();
        login.start(mobile, "86", SERVER.getSmsCode(mobile));
        MemberBean member = call(login).data;
        CurrentData.login(member);
        return member;
    }

    /** Lets the main looper and the app's background threads run for a while. */
    /** Runs the steps with the app pointed at a port where no server listens. */
    protected static void whileTheServerCannotBeReached(Runnable steps) {
        String host = ConfigConstant.HOST;
        ConfigConstant.HOST = "127.0.0.1:1";
        try {
            steps.run();
        } finally {
            ConfigConstant.HOST = host;
        }
    }

    /** The voice that the screen's controller plays stops when the screen is destroyed. */
    protected static void leavingStopsTheVoice(Activity screen, VoiceController voice) {
        SimpleExoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(voice, "mPlayer"), "mSimpleExoPlayer");
        assertTrue(player.getPlayWhenReady());
        settle(100);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertFalse(player.getPlayWhenReady());
    }

    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }
}
