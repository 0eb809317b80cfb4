/*
 * Robolectric test of the pin-image screen. Tapping a pin button opens the picker, picking a
 * gallery photo swaps the picker for the crop view, and crop Done saves the image. Saving writes
 * images/pin_image_N.png, sets that pin's flag in the package-named preferences and replaces only
 * that pin's bitmap in BitmapPool. The test also toggles the digits, answers both buttons of the
 * reset dialog and checks the order in which Back closes things. A second test takes the photo
 * with the camera and delivers the result to a recreated screen.
 */
package com.bramerel.lockscreen;

import static com.bramerel.lockscreen.Launch.BLUE;
import static com.bramerel.lockscreen.Launch.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bramerel.lockscreen.helpers.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PinImagesActivityTest {

    /**
     * clone copies only the array, so later swaps in the pool leave this snapshot unchanged while
     * the bitmaps stay shared.
     */
    static Bitmap[] pool() {
        return BitmapPool.getInstance().getPinBitmaps().clone();
    }

    /**
     * Opens the reset dialog and taps one of its buttons. The main looper is then idled so that
     * work the tap posted has run before the caller asserts.
     */
    static void answerReset(PinImagesActivity screen, int button) {
        screen.findViewById(R.id.reset_images_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinImageIsPickedCroppedShownAndReset() throws Exception {
        PinImagesActivity screen = Launch.fromMenu(R.id.set_pin_image_btn, PinImagesActivity.class);
        Bitmap[] defaults = pool();
        View picker = screen.findViewById(R.id.image_picker_holder);
        View crop = screen.findViewById(R.id.crop_holder_layout);

        screen.findViewById(R.id.pin_btn_3).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // A 500 by 500 picture made from RED and BLUE, written to the cache so the gallery pick
        // can return it.
        File photo = Launch.writePng(Launch.cacheFile("pin.png"), Launch.picture(500, 500, RED, BLUE));
        Launch.pickInGallery(screen, photo);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.VISIBLE, crop.getVisibility());
        screen.findViewById(R.id.image_crop_done_btn).performClick();
        // The cropped image is handed over through a post to the main thread, so the looper must
        // be idled before the file exists.
        shadowOf(Looper.getMainLooper()).idle();

        // Saved images live in an images folder under the external files dir, keyed by the data
        // directory path.
        File saved = new File(screen.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "images/pin_image_3.png");
        Bitmap image = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The crop covers the whole 500-pixel picture, yet the file is 250 by 250, so the image is
        // scaled down on save.
        assertEquals(250, image.getWidth());
        assertEquals(250, image.getHeight());
        SharedPreferences preferences = screen.getSharedPreferences(screen.getPackageName(), 0);
        String[] keys = screen.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS);
        assertTrue(preferences.getBoolean(keys[3], false));
        Bitmap[] picked = pool();
        // Pins 0 to 9: only pin 3 may differ from its default bitmap.
        for (int i = 0; i < 10; i++) {
            assertEquals(i != 3, picked[i].sameAs(defaults[i]));
        }

        // Show and hide the digits.
        TextView digit = (TextView) screen.findViewById(R.id.pin_txt_7);
        // The first click shows the digits and the second hides them again as INVISIBLE, not GONE.
        screen.findViewById(R.id.show_pin_text_btn).performClick();
        assertEquals(View.VISIBLE, digit.getVisibility());
        screen.findViewById(R.id.show_pin_text_btn).performClick();
        assertEquals(View.INVISIBLE, digit.getVisibility());

        // Reset: no changes nothing, yes brings the defaults back.
        answerReset(screen, R.id.reset_images_negative_btn);
        assertTrue(preferences.getBoolean(keys[3], false));
        assertTrue(pool()[3].sameAs(picked[3]));
        answerReset(screen, R.id.reset_images_positive_btn_text_btn);
        for (String key : keys) {
            // The default is true, so reading false proves each key is now stored as false.
            assertFalse(preferences.getBoolean(key, true));
        }
        assertTrue(pool()[3].sameAs(defaults[3]));

        // Back closes the picker, then the crop, then the screen.
        screen.findViewById(R.id.pin_btn_1).performClick();
        // Back with only the picker open hides it and keeps the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        screen.findViewById(R.id.pin_btn_1).performClick();
        Launch.pickInGallery(screen, photo);
        // Back while cropping hides the crop view but does not finish; only the next Back does.
        screen.onBackPressed();
        assertEquals(View.GONE, crop.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraPhotoReachesItsPinWhenTheScreenIsRecreated() throws Exception {
        // The package manager must report a camera before the screen starts, so that the photo can
        // be taken with it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        PinImagesActivity screen = Launch.fromMenu(R.id.set_pin_image_btn, PinImagesActivity.class);
        screen.findViewById(R.id.pin_btn_6).performClick();
        ShadowActivity.IntentForResult capture = Launch.takePhoto(screen, Launch.picture(500, 500, RED, BLUE));
        // The system recreates the screen while the camera is in front.
        PinImagesActivity recreated = Launch.recreatedForResult(screen, capture);
        recreated.findViewById(R.id.image_crop_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same app files dir serves both instances, so this checks that the recreated screen
        // saved to pin 6.
        assertTrue(new File(screen.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "images/pin_image_6.png").exists());
    }
}
