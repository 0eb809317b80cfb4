/*
 * Builds ten pin-button bitmaps, each cut to the shape of a mask image, and holds them in one
 * shared instance. init must run before any other method: it stores the Context, opens the
 * package-named SharedPreferences and calls populateBitmaps. populateBitmaps picks the mask
 * through updateMask, then fills each slot from a saved png or a bundled drawable, masked by
 * drawMaskedBitmap. maskBitmap is shared state, so a changed lock-type preference only reaches the
 * bitmaps after updateMask or populateBitmaps runs again.
 */
package com.bramerel.lockscreen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import com.bramerel.lockscreen.R;

import java.io.File;

public class BitmapPool {

    private static BitmapPool _bitmapPoolInstance = null;

    /**
     * The instance is created on the first call, but its fields stay null until init is called on
     * it.
     */
    public static BitmapPool getInstance() {
        if (_bitmapPoolInstance == null) {
            _bitmapPoolInstance = new BitmapPool();
        }
        return _bitmapPoolInstance;
    }

    Context c;
    Bitmap[] pinBitmaps;

    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;

    Bitmap maskBitmap;

    public void init(Context c) {
        this.c = c;
        // Ten slots, indexed 0 to 9, matching the pin_image_i files and lock_btn_i drawables that
        // populateBitmaps looks up.
        pinBitmaps = new Bitmap[10];

        spf = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();

        populateBitmaps();
    }

    public void updateMask() {

        // The lock type defaults to 0 when unset. Types 0, 3 and any unknown value all use mask1;
        // for example, a stored 5 selects mask3.
        switch (spf.getInt(c.getString(R.string.LOCK_TYPE_PREF_KEY), 0)) {
            case 0:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask1);
                break;
            case 1:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask2);
                break;
            case 2:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask5);
                break;
            case 3:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask1);
                break;
            case 4:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask4);
                break;
            case 5:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask3);
                break;
            default:
                maskBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask1);
                break;
        }
    }

    public void populateBitmaps() {

        try {

            updateMask();

            // The folder is created when absent, and the loop below looks for pin_image_0.png
            // through pin_image_9.png inside it.
            File dir = new File(c.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()
                    + File.separator + "images");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File image;
            Bitmap croppedImage;
            for (int i = 0; i < pinBitmaps.length; i++) {
                image = new File(dir, "pin_image_" + i + ".png");
                croppedImage = null;
                // A saved image is used only when its file exists, the flag for that slot is
                // true and it decodes. Otherwise the bundled lock_btn_i drawable is used.
                if (image.exists()
                        && spf.getBoolean(c.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS)[i], false)) {
                    croppedImage = BitmapFactory.decodeFile(image.getAbsolutePath());
                }
                if (croppedImage == null) {
                    croppedImage = BitmapFactory.decodeResource(c.getResources(), c.getResources().getIdentifier("lock_btn_" + i, "drawable", c.getPackageName()));
                }
                pinBitmaps[i] = drawMaskedBitmap(croppedImage);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap[] getPinBitmaps() {
        return pinBitmaps;
    }

    public Bitmap getOnePinBitmap(int position) {
        // A position outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return pinBitmaps[position];
    }

    public void setPinBitmap(int pos, Bitmap bmp) {
        // The caller's bitmap is not stored; a rescaled and masked copy made with the current mask
        // is stored instead.
        pinBitmaps[pos] = drawMaskedBitmap(bmp);
    }

    /**
     * Stretches the original to the mask's size without filtering, so a 200×300 image with a
     * 120×120 mask becomes 120×120 and loses its aspect ratio. The image is drawn first, then the
     * mask is drawn with DST_IN, so each pixel keeps the image's colour but takes the mask's
     * alpha, and areas where the mask is transparent come out transparent.
     */
    private Bitmap drawMaskedBitmap(Bitmap original) {

        Bitmap bitmap = Bitmap.createScaledBitmap(original, maskBitmap.getWidth(), maskBitmap.getHeight(), false);

        Bitmap res = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(res);
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(bitmap, 0, 0, null);
        c.drawBitmap(maskBitmap, 0, 0, p);
        p.setXfermode(null);
        return res;
    }
}
