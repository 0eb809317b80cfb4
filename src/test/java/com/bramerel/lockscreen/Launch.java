package com.bramerel.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the app's screens the way a user reaches them, and the tests' shared steps. */
public class Launch {

    /** The manifest's MAIN/LAUNCHER entry of that class, resolved and started. */
    public static <T extends Activity> ActivityController<T> launcher(Class<T> activity) {
        Intent main = launcherIntent(info -> info.activityInfo.name.equals(activity.getName()));
        if (main == null) {
            throw new AssertionError("no launcher entry for " + activity.getName());
        }
        return Robolectric.buildActivity(activity, main).setup();
    }

    /** The intent of the package's first MAIN/LAUNCHER entry that matches, resolved as the launcher does; null if none. */
    public static Intent launcherIntent(Predicate<ResolveInfo> entry) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.test(info)) {
                return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    /** Clicks the button and starts the screen that the click asked for, as that class. */
    public static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen from the customize menu, started from the launcher. */
    public static <T extends Activity> T fromMenu(int button, Class<T> screen) {
        return open(launcher(CustomizeActivity.class).get(), button, screen);
    }

    /** With storage permission, picks the file in the gallery that the screen's Gallery button opens. */
    public static void pickInGallery(Activity screen, File photo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.gallery_image_btn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Takes the picture with the camera that the screen's Camera button opens, written where the camera writes it. */
    public static ShadowActivity.IntentForResult takePhoto(Activity screen, Bitmap picture) throws IOException {
        // FileProvider keeps its roots in a static cache, and each test has its own folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        screen.findViewById(R.id.camera_image_btn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try (OutputStream out = screen.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return capture;
    }

    /** The screen as the system recreates it from its saved state while the app that it started is in front, handed that app's result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreatedForResult(T screen, ShadowActivity.IntentForResult request) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(screen, state);
        T recreated = Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(state).get();
        shadowOf(recreated).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        return recreated;
    }

    /** Runs the main looper until the condition holds, for work of other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue(runUntil(condition));
    }

    /** Runs the main looper until the condition holds, 5 s at most; whether it holds. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** A picture: its left half the first colour, its right half the second. */
    public static Bitmap picture(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        return bitmap;
    }

    /** The picture as a real PNG file. */
    public static File writePng(File file, Bitmap picture) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File cacheFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    public static final int RED = Color.RED, BLUE = Color.BLUE;
}
