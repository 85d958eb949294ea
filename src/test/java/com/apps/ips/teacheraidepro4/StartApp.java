package com.apps.ips.teacheraidepro4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the manifest's launcher activity, the
 * sign-in screen it opens on a first run, then the main screen again. Prints what the main screen
 * shows, top to bottom, and writes its picture to target/screenshot.png. Run it with
 * `mvn -B -q test -Dtest=StartApp`; AppStartTest checks the same start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** Launches the app, signs in through its sign-in screen and returns the main screen. */
    @SuppressWarnings("unchecked")
    static Activity startSignedIn() throws Exception {
        // Background tasks run at once, in order, so that a step's result is there when the next
        // step starts (a photo task of one class never lands on the next class's rows).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(launcher, launch).setup();
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        if (signIn != null) {
            main.pause().stop();
            Class<? extends Activity> signInClass = (Class<? extends Activity>) Class.forName(signIn.getComponent().getClassName());
            Activity signInScreen = Robolectric.buildActivity(signInClass, signIn).setup().get();
            signInScreen.findViewById(R.id.signInButton).performClick();
            main.restart().start().resume().visible();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.get();
    }

    /** The texts of the shown text views, top to bottom, then left to right. */
    static List<String> screenText(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        views.sort((a, b) -> {
            int[] p = new int[2], q = new int[2];
            a.getLocationOnScreen(p);
            b.getLocationOnScreen(q);
            return p[1] != q[1] ? Integer.compare(p[1], q[1]) : Integer.compare(p[0], q[0]);
        });
        List<String> lines = new ArrayList<>();
        for (View view : views) {
            lines.add(((TextView) view).getText().toString());
        }
        return lines;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity main = startSignedIn();
        System.out.println("--- " + main.getTitle());
        for (String line : screenText(main)) {
            System.out.println(line);
        }
        View root = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screenshot: target/screenshot.png");
    }
}
