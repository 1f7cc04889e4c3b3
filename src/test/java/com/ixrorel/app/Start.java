package com.ixrorel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        Server server = Server.start(0);
        System.setProperty(IxrorelApplication.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
    }

    @Test
    public void start() throws Exception {
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName("com.ixrorel.app.activities.IndexActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The Application started; no launcher activity exists yet.");
            return;
        }
        AppTest.bindServices();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        try (FileOutputStream out = new FileOutputStream("target/screen.txt")) {
            out.write(texts.toString().getBytes("UTF-8"));
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " written to target/screen.png; visible texts:");
        System.out.print(texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
