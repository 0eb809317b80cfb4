/*
 * Lets the user give each of the ten digit buttons of the PIN pad a custom picture, using the pad
 * layout stored under the lock type preference. Tapping a digit stores it in PIN_SELECTED and
 * shows the picker overlay. The gallery path goes through a storage permission check, and the
 * camera path writes to a file whose path is kept in chosenImagePath; both return through
 * onActivityResult, which loads the decoded bitmap into the crop overlay. Finishing the crop runs
 * asynchronously into the listener set in onCreate, which scales the result and calls
 * setStoredImage to write the PNG, set the preference flag, update BitmapPool and repaint the
 * buttons. Back presses close the picker, then the crop overlay, before leaving the screen.
 */
package com.bramerel.lockscreen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.lockscreen.customComponents.AppState;
import com.bramerel.lockscreen.customComponents.ResetImagesDialog;
import com.bramerel.lockscreen.helpers.BitmapPool;
import com.bramerel.lockscreen.helpers.ImageHelper;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PinImagesActivity extends WAMSActivity implements View.OnClickListener {

    /**
     * Preferences file named after the package, opened in onCreate; it is static, so it holds
     * whatever the most recently created instance assigned.
     */
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;

    Bitmap croppedImage;
    String[] storedImagePaths;

    /**
     * Whether the digit labels over the buttons are shown; it is flipped only by setTextVisibility
     * and is false after onCreate.
     */
    boolean textVisible;

    RelativeLayout BannerHolder;

    /**
     * Pad layouts indexed by the stored lock type, so that stored value must lie in 0 to 5.
     */
    int[] lockTypeViews;
    LayoutInflater mLayoutInflater;

    LinearLayout pinHolder;

    /**
     * Indexed by digit: pinBtn[3] is the button with id pin_btn_3, and changePinImage receives the
     * same index when it is tapped.
     */
    ImageView[] pinBtn;
    TextView[] pinText;

    int selectedLockType;

    RelativeLayout doneBtn;
    TextView doneText;

    ImageView headerBackBtn;
    View headerView;

    RelativeLayout showPinTextBtn;
    TextView showPinTextText;

    TextView clickOnPinText;

    RelativeLayout resetImagesBtn;
    TextView resetImagesText;

    RelativeLayout imagePickHolder;
    RelativeLayout galleryImageBtn;
    RelativeLayout cameraImageBtn;

    RelativeLayout cropHolderLayout;

    CropImageView cropImageView;
    RelativeLayout cropDoneBtn;

    RelativeLayout rotateLeft;
    RelativeLayout rotateRight;

    Typeface typeface;

    /**
     * Digit whose picture is being replaced, or -1 when none. It is static, so every instance
     * shares it, and it is written to the saved state so the target digit survives recreation
     * while the gallery or camera app is in front.
     */
    private static int PIN_SELECTED = -1;

    private static final int CAMERA_REQUEST = 0;
    private static final int GALLERY_REQUEST = 1;

    /**
     * Absolute path of the file the camera app writes to; it is set in openCamera and read back in
     * onActivityResult, so it is also saved with the instance state.
     */
    String chosenImagePath;

    /**
     * Same value as CAMERA_REQUEST, but permission results arrive in onRequestPermissionsResult
     * and never in onActivityResult, so the two codes do not collide.
     */
    private static final int PERMISSION_REQUEST = 0;
    /**
     * Holds one entry, which is why onRequestPermissionsResult compares the result length to this
     * array and reads only index 0.
     */
    private static String[] PERMISSION_LIST = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any view exists, so a result arriving after recreation still knows its
        // file and its target digit.
        if (savedInstanceState != null) {
            chosenImagePath = savedInstanceState.getString("chosenImagePath");
            PIN_SELECTED = savedInstanceState.getInt("PIN_SELECTED");
        }

        setContentView(R.layout.activity_pin_images);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        headerView = findViewById(R.id.header_layout);

        headerBackBtn = (ImageView) headerView.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);

        doneBtn = (RelativeLayout) findViewById(R.id.set_pin_images_done_btn);
        doneBtn.setOnClickListener(this);

        showPinTextBtn = (RelativeLayout) findViewById(R.id.show_pin_text_btn);
        showPinTextBtn.setOnClickListener(this);

        resetImagesBtn = (RelativeLayout) findViewById(R.id.reset_images_btn);
        resetImagesBtn.setOnClickListener(this);

        doneText = (TextView) findViewById(R.id.set_pin_images_done_text);
        doneText.setTypeface(typeface);

        showPinTextText = (TextView) findViewById(R.id.show_pin_text_text);
        showPinTextText.setTypeface(typeface);

        clickOnPinText = (TextView) findViewById(R.id.click_on_pin_text);
        clickOnPinText.setTypeface(typeface);

        resetImagesText = (TextView) findViewById(R.id.reset_images_text);
        resetImagesText.setTypeface(typeface);

        pinHolder = (LinearLayout) findViewById(R.id.pin_holder);

        imagePickHolder = (RelativeLayout) findViewById(R.id.image_picker_holder);
        // Hidden until a digit is tapped; its own click listener lets a tap on the backdrop close
        // it through closeImagePicker.
        imagePickHolder.setVisibility(View.GONE);
        imagePickHolder.setOnClickListener(this);

        galleryImageBtn = (RelativeLayout) findViewById(R.id.gallery_image_btn);
        galleryImageBtn.setOnClickListener(this);
        cameraImageBtn = (RelativeLayout) findViewById(R.id.camera_image_btn);
        cameraImageBtn.setOnClickListener(this);

        cropHolderLayout = (RelativeLayout) findViewById(R.id.crop_holder_layout);
        cropHolderLayout.setVisibility(View.GONE);

        cropDoneBtn = (RelativeLayout) findViewById(R.id.image_crop_done_btn);
        cropDoneBtn.setOnClickListener(this);

        rotateLeft = (RelativeLayout) findViewById(R.id.rotate_left_btn);
        rotateLeft.setOnClickListener(this);

        rotateRight = (RelativeLayout) findViewById(R.id.rotate_right_btn);
        rotateRight.setOnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        cropImageView.setOnGetCroppedImageCompleteListener(new CropImageView.OnGetCroppedImageCompleteListener() {
            @Override
            public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
                // The crop result is scaled to a fixed 250x250 without filtering, whatever aspect
                // the crop box had. Any exception while storing, including a null external files
                // directory, or a failed crop, ends here with a toast and finish().
                try {
                    croppedImage = Bitmap.createScaledBitmap(bitmap, 250, 250, false);

                    setStoredImage(PIN_SELECTED);
                }catch (Exception e){
                    Toast.makeText(PinImagesActivity.this,"Something went wrong!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit = spf.edit();
        // Defaults to 0, the first pad layout, when no lock type was ever saved.
        selectedLockType = spf.getInt(getString(R.string.LOCK_TYPE_PREF_KEY), 0);

        mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        lockTypeViews = new int[6];
        lockTypeViews[0] = R.layout.pin_layout_1;
        lockTypeViews[1] = R.layout.pin_layout_2;
        lockTypeViews[2] = R.layout.pin_layout_3;
        lockTypeViews[3] = R.layout.pin_layout_4;
        lockTypeViews[4] = R.layout.pin_layout_5;
        lockTypeViews[5] = R.layout.pin_layout_6;

        // The pad must be inflated and attached before the pin_btn and pin_txt lookups below,
        // because those search the activity's view tree; every pad layout has to carry all ten
        // ids, or the listener loop fails on a null button.
        pinHolder.removeAllViews();
        pinHolder.addView(mLayoutInflater.inflate(lockTypeViews[selectedLockType], null));

        //  setting pin buttons
        pinBtn = new ImageView[10];

        pinBtn[0] = (ImageView) findViewById(R.id.pin_btn_0);
        pinBtn[1] = (ImageView) findViewById(R.id.pin_btn_1);
        pinBtn[2] = (ImageView) findViewById(R.id.pin_btn_2);
        pinBtn[3] = (ImageView) findViewById(R.id.pin_btn_3);
        pinBtn[4] = (ImageView) findViewById(R.id.pin_btn_4);
        pinBtn[5] = (ImageView) findViewById(R.id.pin_btn_5);
        pinBtn[6] = (ImageView) findViewById(R.id.pin_btn_6);
        pinBtn[7] = (ImageView) findViewById(R.id.pin_btn_7);
        pinBtn[8] = (ImageView) findViewById(R.id.pin_btn_8);
        pinBtn[9] = (ImageView) findViewById(R.id.pin_btn_9);

        for (ImageView v : pinBtn) {
            v.setOnClickListener(this);
        }


        //  setting the pin texts
        pinText = new TextView[10];

        pinText[0] = (TextView) findViewById(R.id.pin_txt_0);
        pinText[1] = (TextView) findViewById(R.id.pin_txt_1);
        pinText[2] = (TextView) findViewById(R.id.pin_txt_2);
        pinText[3] = (TextView) findViewById(R.id.pin_txt_3);
        pinText[4] = (TextView) findViewById(R.id.pin_txt_4);
        pinText[5] = (TextView) findViewById(R.id.pin_txt_5);
        pinText[6] = (TextView) findViewById(R.id.pin_txt_6);
        pinText[7] = (TextView) findViewById(R.id.pin_txt_7);
        pinText[8] = (TextView) findViewById(R.id.pin_txt_8);
        pinText[9] = (TextView) findViewById(R.id.pin_txt_9);

        // Matches the labels being set invisible below, so the first toggle shows them.
        textVisible = false;

        Typeface pinTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.pin_numbers_font));

        for (TextView tv : pinText) {
            tv.setTypeface(pinTypeface);
            tv.setVisibility(View.INVISIBLE);
        }

        storedImagePaths = new String[10];

        storedImagePaths[0] = "";
        storedImagePaths[1] = "";
        storedImagePaths[2] = "";
        storedImagePaths[3] = "";
        storedImagePaths[4] = "";
        storedImagePaths[5] = "";
        storedImagePaths[6] = "";
        storedImagePaths[7] = "";
        storedImagePaths[8] = "";
        storedImagePaths[9] = "";

        // Paints the initial pictures from BitmapPool.
        setImagesOnPins();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read at the start of onCreate.
        outState.putString("chosenImagePath", chosenImagePath);
        outState.putInt("PIN_SELECTED", PIN_SELECTED);
    }

    /**
     * AppState visibility is cleared when the user navigates away and set again in onResume.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // The pool is initialised on every resume, and again by each setImagesOnPins call.
        BitmapPool.getInstance().init(this);
    }

    /**
     * Toggles all ten digit labels together; the button text always names the action the next tap
     * performs, so after the labels are shown it reads the hide text.
     */
    private void setTextVisibility() {
        if (!textVisible) {
            textVisible = true;
            showPinTextText.setText(getString(R.string.hide_pin_text_text));

            for (TextView tv : pinText) {
                tv.setVisibility(View.VISIBLE);
            }

        } else if (textVisible) {
            textVisible = false;
            showPinTextText.setText(getString(R.string.show_pin_text_text));

            for (TextView tv : pinText) {
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes all ten buttons from BitmapPool, so a picture stored with setPinBitmap or restored
     * with populateBitmaps becomes visible only after this runs.
     */
    void setImagesOnPins() {
        BitmapPool.getInstance().init(this);

        for (int i = 0; i < pinBtn.length; i++) {
            pinBtn[i].setImageBitmap(BitmapPool.getInstance().getOnePinBitmap(i));
        }
    }

    /**
     * Persists croppedImage for the given digit and shows it; a null croppedImage skips straight
     * to closing the picker.
     */
    void setStoredImage(int imageNumber) {
        Log.v("GET_PIN_IMAGE","setStoredImage " + imageNumber);
        if (croppedImage != null) {
            Log.v("GET_PIN_IMAGE","croppedImage != null");
            // Files go into an images folder under the app's external files directory; a null
            // directory throws here, and the crop listener catches it.
            File dir = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "images");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Each digit has one fixed file name, so a new picture overwrites the old file; digit
            // 7 is written as pin_image_7.png.
            File image = new File(dir, "pin_image_" + imageNumber + ".png");

            try (FileOutputStream out = new FileOutputStream(image)) {
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                // Tells the media scanner about the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, new String[]{image.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // Flags the digit as having a custom picture: digit 7 sets the key at index 7 of
                // PIN_IMAGES_PREF_KEYS to true, and commit writes it synchronously before the pool
                // is updated.
                spfEdit.putBoolean(getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS)[imageNumber],true);
                spfEdit.commit();

            } catch (Exception e) {
                // A write failure is only logged; the bitmap is still put into BitmapPool below,
                // so the button shows it for the running session.
                Log.e("CROP_TEST", e.toString());
            }

            BitmapPool.getInstance().setPinBitmap(imageNumber, croppedImage);

            setImagesOnPins();

        }
        // Runs whether or not an image was stored, which resets PIN_SELECTED to -1.
        closeImagePicker();
    }

    void closeImagePicker() {
        PIN_SELECTED = -1;
        imagePickHolder.setVisibility(View.GONE);
    }

    /**
     * Remembers the target digit, which stays set until closeImagePicker runs.
     */
    void changePinImage(int number) {
        PIN_SELECTED = number;
        imagePickHolder.setVisibility(View.VISIBLE);
    }

    /**
     * The pick result comes back to onActivityResult as GALLERY_REQUEST, with the chosen image's
     * content Uri in the intent data.
     */
    void openGalery() {
        Intent photoPick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPick.setType("image/*");
        startActivityForResult(photoPick, GALLERY_REQUEST);
    }

    /**
     * Without a camera, only a toast is shown. Otherwise the output file is created first and its
     * path kept, because onActivityResult reads the photo from that path and not from returned
     * data.
     */
    private void openCamera() {
        if (ImageHelper.hasCamera(this)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File f = ImageHelper.createCameraFile(this);
                chosenImagePath = f.getAbsolutePath();
                Log.v("CAMERA_TEST",chosenImagePath);
                Uri contentUri;
                // From Android N, passing a file Uri to another app throws
                // FileUriExposedException, so the file is shared through a FileProvider whose
                // authority is the app_id_string resource.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(this,
                            getString(R.string.app_id_string), f);
                } else {
                    contentUri = Uri.fromFile(f);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_no_camera_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog reports its answer through the static YES_CLICKED flag, which is read when the
     * dialog is dismissed; only a yes rebuilds the pool bitmaps and repaints the buttons.
     */
    void resetImages() {
        final ResetImagesDialog rid = new ResetImagesDialog(this, typeface);
        rid.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ResetImagesDialog.YES_CLICKED) {
                    BitmapPool.getInstance().populateBitmaps();
                    setImagesOnPins();
                }
            }
        });
        rid.show();
    }

    @Override
    public void onClick(View v) {
        // Gallery taps pass through the permission check before the gallery opens; camera taps
        // open the camera directly.
        switch (v.getId()) {
            case R.id.gallery_image_btn:
                requestPermission();
                break;
            case R.id.camera_image_btn:
                openCamera();
                break;
            case R.id.image_crop_done_btn:
                // The cropped bitmap arrives later in the listener set in onCreate; hiding the
                // crop overlay here does not wait for it.
                cropImageView.getCroppedImageAsync();
                cropHolderLayout.setVisibility(View.GONE);
                break;
            case R.id.rotate_left_btn:
                cropImageView.rotateImage(-90);
                break;
            case R.id.rotate_right_btn:
                cropImageView.rotateImage(90);
                break;
            case R.id.set_pin_images_done_btn:
                // The done button and the header back button both go through onBackPressed, so an
                // open overlay is closed before the screen is left.
                onBackPressed();
                break;
            case R.id.reset_images_btn:
                resetImages();
                break;
            case R.id.show_pin_text_btn:
                setTextVisibility();
                break;
            // Each digit button passes its own digit, matching the indices of pinBtn and the
            // stored image file names.
            case R.id.pin_btn_0:
                changePinImage(0);
                break;
            case R.id.pin_btn_1:
                changePinImage(1);
                break;
            case R.id.pin_btn_2:
                changePinImage(2);
                break;
            case R.id.pin_btn_3:
                changePinImage(3);
                break;
            case R.id.pin_btn_4:
                changePinImage(4);
                break;
            case R.id.pin_btn_5:
                changePinImage(5);
                break;
            case R.id.pin_btn_6:
                changePinImage(6);
                break;
            case R.id.pin_btn_7:
                changePinImage(7);
                break;
            case R.id.pin_btn_8:
                changePinImage(8);
                break;
            case R.id.pin_btn_9:
                changePinImage(9);
                break;
            // Tapping the picker backdrop cancels the choice and clears the target digit.
            case R.id.image_picker_holder:
                closeImagePicker();
                break;
            case R.id.header_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Each press closes one layer: first the picker, then the crop overlay, and only then the
        // screen.
        if(imagePickHolder.getVisibility() == View.VISIBLE){
            imagePickHolder.setVisibility(View.GONE);
        }else if(cropHolderLayout.getVisibility() == View.VISIBLE){
            cropHolderLayout.setVisibility(View.GONE);
            // Clearing the crop view drops its reference to the loaded bitmap.
            cropImageView.setImageBitmap(null);
        }else {
            // Releases the last cropped bitmap before leaving and requests a garbage collection.
            croppedImage = null;
            System.gc();
            // On a false return the screen finishes at once; otherwise onInterstitialClose
            // finishes it when the ad closes with the Back action id.
            if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("CROP_TEST", "onActivityResult");
        // Cancelled picks are ignored, so the picker overlay stays open.
        if (resultCode == RESULT_OK) {
            Log.v("CROP_TEST", "result OK");
            switch (requestCode) {
                case GALLERY_REQUEST: {
                    Log.v("CROP_TEST", "result from gallery");
                    try {

                        // The intent data is read only on the gallery branch, where the picked
                        // image's Uri is needed.
                        Uri imageUri = data.getData();

                        // Decoded through ImageHelper with a 400x400 request before it goes into
                        // the crop view; the crop listener later scales the crop to 250x250.
                        Bitmap bmp = ImageHelper.decodeSampledBitmapFromResource(imageUri, 400, 400, 1, chosenImagePath,this);

                        imagePickHolder.setVisibility(View.GONE);
                        cropHolderLayout.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_text), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case CAMERA_REQUEST: {
                    Log.v("CROP_TEST", "result from camera");
                    // Registers the new camera file with the media scanner before it is decoded.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(chosenImagePath);
                    Log.v("CROP_TEST", "chosenImagePath = "+chosenImagePath);
                    // Built from the saved path, rather than reusing the FileProvider Uri that was
                    // given to the camera.
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                    try {
                        Bitmap bmp = ImageHelper.decodeSampledBitmapFromResource(contentUri, 400, 400, 0, chosenImagePath,this);

                        Log.v("BITMAP_DECODE_TEST", bmp.getWidth() + "x" + bmp.getHeight());

                        imagePickHolder.setVisibility(View.GONE);
                        cropHolderLayout.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_text), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Below Android M the permission is granted at install, so the gallery opens directly. From M
     * on, a missing grant leads either to an explanation dialog or to an immediate request, and
     * onRequestPermissionsResult handles the answer.
     */
    void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user; the request is made again
                    // once the user confirms the dialog.

                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to_grant));

                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PinImagesActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                        }
                    });

                    AlertDialog dialogA = adb.create();
                    dialogA.show();

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            PERMISSION_LIST, PERMISSION_REQUEST);
                    // The callback method gets the result of the request.
                }
            } else {
                openGalery();
            }
        } else {
            openGalery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial for which no rationale should be shown means the system will not ask again. In
        // that case the dialog offers this app's details page in Settings, where the user can
        // grant the permission by hand; a grant opens the gallery.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length == PERMISSION_LIST.length
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {


                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to_grant));
                    adb.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // The settings page for this package opens as a new task that is kept
                            // out of history and out of recents.
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(settingsIntent);


                        }
                    });
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK only closes the dialog, and the gallery stays closed.
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if (grantResults.length == PERMISSION_LIST.length
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalery();
            }
        }
    }

    /**
     * Only the ad shown from onBackPressed, tagged with the Back action id, finishes the screen.
     */
    @Override
    public void onInterstitialClose(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    public void onAppStartReady(boolean visible) {

    }

    @Override
    public void onAppStartLoaded(int checkType, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    /**
     * Replaces any banner already in the holder; a null banner leaves the holder unchanged.
     */
    @Override
    public void onWAMSBannerReady(String actionID) {
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }
}
