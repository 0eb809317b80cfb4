package com.bramerel.lockscreen;

import static com.bramerel.lockscreen.Launch.BLUE;
import static com.bramerel.lockscreen.Launch.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    @Test
    public void galleryPhotoIsTurnedCroppedAndKept() throws Exception {
        BackgroundActivity screen = Launch.fromMenu(R.id.set_bg_btn, BackgroundActivity.class);
        // Red on the left, blue on the right: turned right, red is on top.
        Launch.pickInGallery(screen, Launch.writePng(Launch.cacheFile("photo.png"), Launch.picture(300, 200, RED, BLUE)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop_holder_layout).getVisibility());
        screen.findViewById(R.id.rotate_right_btn).performClick();
        screen.findViewById(R.id.image_crop_done_btn).performClick();
        Launch.idleUntil(() -> screen.getSharedPreferences(screen.getPackageName(), 0)
                .getString(screen.getString(R.string.BG_IMAGE_PREF_KEY), "").length() > 0);

        Bitmap saved = BitmapFactory.decodeFile(new File(screen.getFilesDir(),
                screen.getPackageName() + "/lockscreen_background.png").getAbsolutePath());
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        assertEquals(RED, saved.getPixel(360, 100));
        assertEquals(BLUE, saved.getPixel(360, 1200));
        BackgroundActivity again = Launch.fromMenu(R.id.set_bg_btn, BackgroundActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.current_bg_image)).getDrawable()).getBitmap();
        assertTrue(saved.sameAs(shown));
    }

    @Test
    public void cameraWritesThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        BackgroundActivity screen = Launch.fromMenu(R.id.set_bg_btn, BackgroundActivity.class);
        ShadowActivity.IntentForResult capture = Launch.takePhoto(screen, Launch.picture(1600, 3000, RED, BLUE));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(screen.getString(R.string.app_id_string), output.getAuthority());
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop_holder_layout).getVisibility());
        // Sampled by 2, the largest step that keeps both sides at least 720x1280.
        Bitmap decoded = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.crop_image_view)).getDrawable()).getBitmap();
        assertEquals(800, decoded.getWidth());
        assertEquals(1500, decoded.getHeight());

        // The system recreates the screen while the camera is in front: the photo still arrives.
        capture = Launch.takePhoto(screen, Launch.picture(1600, 3000, RED, BLUE));
        BackgroundActivity recreated = Launch.recreatedForResult(screen, capture);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.crop_holder_layout).getVisibility());
    }

    @Test
    public void failuresEndInAToastOrTheSettingsDialog() throws Exception {
        // A file that is not an image: a toast, and the screen closes.
        BackgroundActivity screen = Launch.fromMenu(R.id.set_bg_btn, BackgroundActivity.class);
        File text = Launch.cacheFile("notes.txt");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not an image");
        }
        Launch.pickInGallery(screen, text);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // No camera: a toast says so.
        BackgroundActivity other = Launch.fromMenu(R.id.set_bg_btn, BackgroundActivity.class);
        other.findViewById(R.id.camera_image_btn).performClick();
        assertEquals(other.getString(R.string.toast_no_camera_text), ShadowToast.getTextOfLatestToast());

        // Denied with no rationale to show: the dialog offers the app's settings page.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        other.findViewById(R.id.gallery_image_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(other).getLastRequestedPermission();
        shadowOf(other).clearNextStartedActivities();
        other.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(other).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + other.getPackageName(), settings.getDataString());
    }
}
