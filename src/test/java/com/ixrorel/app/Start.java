/*
 * Runs the launcher screen for a look without asserting anything. The server is started before the
 * class runs because the Application reads its address from a system property when Android creates
 * it. start() then waits for the feed's cover image, draws the screen twice into a bitmap, and
 * collects the visible texts in view-tree order. With the qualifiers at 360 by 760 dp and xxhdpi
 * (3x), the window is 1080 by 2280 px, and the bitmap takes the laid-out size of the decor view.
 */
package com.ixrorel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.ixrorel.app.activities.IndexActivity;
import com.ixrorel.server.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start in the Android host here (Robolectric): starts the server stand-in, lets Android build the
 * Application and the launcher activity, and writes the screen to target/screen.png and its visible texts to
 * target/screen.txt. It asserts nothing. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
public class Start {

    /** The setting that points the app at the server; it is read when Android creates the Application. */
    @BeforeClass
    public static void startServer() {
        com.facebook.soloader.SoLoader.setInTestMode();
        // Port 0 lets the server take any free port, and the property is built from the port it
        // actually got.
        Server server = Server.start(0);
        System.setProperty(IxrorelApplication.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
    }

    @Test
    public void start() throws Exception {
        AppTest.bindServices();
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the screen settles first: the feed and the playing creak's cover loaded (20 s at most)
        for (int i = 0; i < 200 && !coverLoaded(activity); i++) pass(100);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the first drawing starts the cover's fade-in, the second shows it done
        root.draw(canvas);
        pass(500);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        try (FileOutputStream out = new FileOutputStream("target/screen.txt")) {
            out.write(texts.toString().getBytes("UTF-8"));
        }
        System.out.println("Screen of IndexActivity written to target/screen.png; visible texts:");
        System.out.print(texts);
    }

    /** The cover of the creak on screen has its picture, not the placeholder. */
    private static boolean coverLoaded(IndexActivity activity) {
        View cover = MainScreenTest.view(activity, R.id.cover_iv);
        // The cover view's tag holds its image Request. A complete request means the real picture
        // replaced the placeholder.
        return cover != null && cover.getTag() instanceof Request && ((Request) cover.getTag()).isComplete();
    }

    /** Lets the real time and the screen's clock run on together. */
    private static void pass(long millis) throws InterruptedException {
        // The sleep lets loading threads work in real time, and idling the main looper by the same
        // amount moves scheduled main-thread work and animations forward to match.
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE, whether invisible or gone, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so every collected line has content.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
