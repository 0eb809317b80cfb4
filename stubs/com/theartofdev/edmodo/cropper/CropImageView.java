package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the image cropper library (com.theartofdev.edmodo), which no registry serves. It
 * shows the image, turns it, and crops it with a crop window that is always the whole image; no
 * crop-window handles are drawn.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private OnGetCroppedImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null bitmap clears the view. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Turns the held image clockwise by the given degrees; negative ones turn it back. */
    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Hands the crop of the current image to the listener, later, on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap cropped = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetCroppedImageComplete(CropImageView.this, cropped,
                        cropped == null ? new IllegalStateException("No image to crop") : null);
            }
        });
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }
}
