/*
 * Starts the app on the Robolectric runtime and reports what it shows; it is meant to be run by
 * hand and asserts nothing. start() brings Host up and asks the package manager for the launch
 * intent. It builds that intent's activity through setup(), then runs the main looper in timed
 * rounds. Then it prints the application and activity classes, the visible texts of the window and
 * of any showing dialog, and the next started intent, and draws the decor view into a PNG.
 * printTexts walks the view tree depth first and skips every view that is not VISIBLE, along with
 * all of its children.
 */
package com.app.tbmukt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (not part of the test run; it asserts nothing): the server
 * stand-in and a local SMTP server on 127.0.0.1, then Robolectric starts the application named in
 * the manifest and the manifest's launcher activity, lets it settle, prints the visible screen's
 * texts and writes a screenshot to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
        // the next line would then fail with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named launcher class does not extend
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of idle plus a 100 ms sleep give about two seconds of real time. Work that
        // other threads finish in that time and post to the main looper is run by a later idle()
        // call.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        // The latest dialog may already be dismissed, so it is only printed while isShowing() is
        // true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // getNextStartedActivity removes the intent from the queue it reads, so only the first
        // intent started after the launcher is printed.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("Also started: " + next);
        }

        // createBitmap throws IllegalArgumentException for a width or height of zero, so the decor
        // view must have been laid out by setup(). The NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        Host.stop();
    }

    /**
     * The same indent is passed down at every depth, so nested texts print flat. Empty TextViews
     * are skipped, but their children are still visited.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
