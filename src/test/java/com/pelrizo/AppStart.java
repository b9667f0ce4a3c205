/*
 * Drives up to five screens. Each activity is built, set up and shown, given simulated time, then
 * polled for the next activity it starts. That activity's class and intent build the following
 * screen. The chain stops early when an activity starts nothing within the polling window.
 */
package com.pelrizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrizo.firststep.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the backend stand-in, then the app from its Launcher. Robolectric only
 * records the activities the app starts, so this plays the host's part and starts each in turn,
 * printing its visible texts and saving a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            TestSupport.waitUntil(() -> true);
            show(activity, screen);
            TestSupport.passTime(3000);
            Intent next = null;
            // Up to 40 polls, each advancing simulated time by 100 and sleeping 50 ms of real
            // time, so at most about 2 s of real waiting per screen.
            for (int i = 0; i < 40 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                TestSupport.passTime(100);
                Thread.sleep(50);
            }
            // The recorded intent is passed to buildActivity so the next screen sees its extras; a
            // null result ends the loop.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // Exact 480 by 800 specs make the layout match the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by position and class, such as "1-Launcher.png", so the files sort in visiting
        // order.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view) {
        // Stops at any invisible or gone view, skipping its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Non-empty texts print depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
