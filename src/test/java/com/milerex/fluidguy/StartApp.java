/*
 * Runs the app's launch end to end in one test. It can restart the backend with another seed and
 * remove the active network, then starts MainActivity from the launcher intent and lets the main
 * looper run for about 1.5 s. It then walks the window's view tree to print the visible texts and
 * the latest toast, and draws the decor view into a PNG.
 */
package com.milerex.fluidguy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerex.fluidguy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start, as a phone does it: the application is created, the manifest's providers run, the
 * launcher starts MainActivity with the backend stand-in running. It prints the texts that show
 * and writes target/screen.png. -Dseed=FILE picks another seed; -Dnetwork=off starts offline.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String seed = System.getProperty("seed");
        if (seed != null) {
            // The base class already holds the port with the default seed, so stopping it first
            // frees the port for the chosen seed.
            backend.stop();
            backend = startBackend(seed);
        }
        Context app = RuntimeEnvironment.getApplication();
        if ("off".equals(System.getProperty("network"))) {
            // With a null active network info, the connectivity manager reports no network.
            Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the first
        // layout happens before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        long settle = System.currentTimeMillis() + 1500;
        // The condition checks only the clock, so waitFor keeps idling the main looper for about
        // 1.5 s, giving the backend's replies time to show.
        waitFor(() -> System.currentTimeMillis() > settle);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== screen ==");
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor view's size from the qualifiers, and NATIVE graphics mode
        // lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view) {
        // Skips a view and all its children when it is hidden or has no visible part on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Walks depth-first, so texts print in view-tree order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
