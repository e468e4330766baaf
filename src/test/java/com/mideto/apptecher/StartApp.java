/*
 * Nothing is asserted: the run walks the app and reports each screen on standard output and as PNG
 * files. Each step settles the main looper and shows the activity's window. It then shows a dialog
 * still open, presses its confirm button if it has one, and builds whatever app activity the
 * current one started. The loop ends after eight screens or when no app screen is started. The
 * server is stopped in finally even when a step throws.
 */
package com.mideto.apptecher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (see README): starts the stand-in server on the settings' ports, launches
 * MainActivity as the launcher does (with the launch payload -Dresult=... when given), answers the
 * consent dialog with 同意, follows each screen that opens, prints what it shows and saves a PNG of
 * it under target/screens. Run with: mvn -B test -Dtest=StartApp [-Dresult='{...}']
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory, which under Maven is the project root.
     */
    private final File screens = new File("target/screens");
    /**
     * Raised before each save, so files are numbered 01, 02 and on in the order shown and sort by
     * name.
     */
    private int count;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8090, 8091, new File("stubs/server/data"));
        try {
            screens.mkdirs();
            // as on a device where the user allowed the app's permissions before; it has an ANDROID_ID
            Application app = RuntimeEnvironment.getApplication();
            // Grants every permission the app's manifest requests, read from its package info.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e01a7b34d68");
            // the host's media player decodes nothing: it plays every video it is given as one second long
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            if (System.getProperty("result") != null) {
                intent.putExtra("result", System.getProperty("result"));
            }
            Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            for (int step = 0; step < 8 && activity != null; step++) {
                settle();
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                // The latest dialog may belong to an earlier screen, so only one still showing is
                // reported and answered.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                    View agree = dialog.findViewById(R.id.tv_sava_dialog_confirg);
                    if (agree != null) {
                        System.out.println("-> pressing 同意");
                        agree.performClick();
                    }
                }
                // Taking the next started intent removes it from the shadow's queue; only the
                // first one is followed.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) { // none, or a system screen (permission request)
                    break;
                }
                System.out.println("-> opens " + next.getComponent().getShortClassName());
                // The new activity goes through create, start and resume; the previous one is left
                // running.
                activity = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Ten rounds give 3 s of virtual time and at least 1 s of real time, letting server answers
     * arrive between rounds.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        // Bitmap.createBitmap throws on a zero width or height, so a view not yet laid out still
        // gets a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become hyphens, so a dialog of MainActivity shown third is saved as
        // 03-MainActivity-dialog.png.
        File png = new File(screens, String.format("%02d-%s.png", ++count, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    /**
     * Depth first: a view that is invisible or gone hides its whole subtree, and every visible
     * TextView subclass, buttons included, prints its text when not empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
