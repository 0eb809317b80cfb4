package com.bramerel.lockscreen.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera and photo helpers for the background and PIN image screens.
 */
public class ImageHelper {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * A new, uniquely named file for the camera to write into, in the pictures folder that the
     * FileProvider's paths cover.
     */
    public static File createCameraFile(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /**
     * Decodes the photo with the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight. Source 0 is the camera's file at path, 1 the gallery's uri. Data that
     * can't be decoded throws an IOException.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri uri, int reqWidth, int reqHeight, int source, String path, Context context) throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, source, path, context, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, source, path, context, options);
        if (bitmap == null) {
            throw new IOException("Can not decode the image");
        }
        return bitmap;
    }

    private static Bitmap decode(Uri uri, int source, String path, Context context, BitmapFactory.Options options) throws IOException {
        if (source == 0) {
            return BitmapFactory.decodeFile(path, options);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
