package com.bramerel.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app from its launcher entry under Robolectric, prints the texts that its first screen
 * shows and saves a picture of it as target/screen.png. Run with: mvn -q test -Dtest=StartApp
 * (-Dentry="More Apps" starts the launcher entry of that label instead of the app's main one).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String entry = System.getProperty("entry", "");
        Intent main = entry.isEmpty() ? packages.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : Launch.launcherIntent(info -> entry.contentEquals(info.loadLabel(packages)));
        if (main == null) {
            throw new IllegalArgumentException("no launcher entry labelled " + entry);
        }
        Class<? extends Activity> screen = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        View root = Robolectric.buildActivity(screen, main).setup().get().getWindow().getDecorView();
        // Work on other threads (such as the More Apps download) ends by closing its progress dialog.
        Launch.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Started " + screen.getSimpleName() + "; the screen shows:");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        Launch.writePng(new File("target/screen.png"), picture);
        System.out.println("Saved target/screen.png");
    }

    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
