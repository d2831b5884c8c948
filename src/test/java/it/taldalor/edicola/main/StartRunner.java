package it.taldalor.edicola.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): Robolectric as the app's host. With the backend stand-in running it
 * starts the launcher activity, lets the app run, and saves a PNG of each screen it reaches in
 * target/start/, on a phone and on a tablet. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Rule public BackendRule backend = new BackendRule();

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
    public void phone() throws Exception {
        avvia("phone");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tablet() throws Exception {
        avvia("tablet");
    }

    /** Each screen runs until it starts the next one, or for 10 s; its last frame is saved. */
    private void avvia(String device) throws Exception {
        ContainerRun.registerBilling(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int n = 1; screen != null; n++) {
            Intent next = null;
            // Up to 200 rounds, each 50 ms of real sleep plus 100 ms of looper time: about 10 s on
            // the clock and 20 s of app time per screen.
            for (int t = 0; t < 10000 && next == null; t += 50) {
                // The real sleep lets background threads such as network loads progress; idling
                // the main looper does not run them.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            // Saved even when nothing was started, so the last screen also gets its picture.
            salva(screen, device + "-" + n + "-" + screen.getClass().getSimpleName());
            // A missing intent, or an implicit one without a component (such as a browser view),
            // ends the run. Otherwise the named activity is built with that intent so that its
            // extras reach it.
            screen = next == null || next.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void salva(Activity screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The size comes from the laid-out decor view. createBitmap throws on a zero width or
        // height, so setup must have laid the screen out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, e.g.
        // target/start/phone-1-SplashScreen.png.
        File file = new File("target/start", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + file.getAbsolutePath());
    }
}
