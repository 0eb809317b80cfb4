/*
 * Lets the user choose a lock-screen background from the gallery or the camera, crop it, and keep
 * it as a PNG in app-private storage. A gallery or camera result is decoded to a sampled bitmap in
 * onActivityResult and shown in the crop panel. The crop-done button starts an asynchronous crop,
 * and its completion listener scales the result to 720x1280, shows it and passes it to
 * setStoredImage, which writes the file and records its path under the background preference key.
 * getStoredImage reads the same file back when the screen opens. The static croppedImage carries
 * the current bitmap between these steps, and chosenImagePath carries the camera file path across
 * the trip to the camera app and through activity recreation.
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
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.lockscreen.customComponents.AppState;
import com.bramerel.lockscreen.helpers.BitmapPool;
import com.bramerel.lockscreen.helpers.ImageHelper;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.io.FileOutputStream;

public class BackgroundActivity extends WAMSActivity implements  View.OnClickListener  {

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 0;
    private static final int GALLERY_REQUEST = 1;
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    /**
     * Shares the value 0 with CAMERA_REQUEST, but permission answers arrive through
     * onRequestPermissionsResult, not onActivityResult, so the two do not collide.
     */
    private static final int PERMISSION_REQUEST = 0;
    RelativeLayout BannerHolder;
    /**
     * Holds a single permission, so onRequestPermissionsResult checks that one result came back
     * and reads only index 0.
     */
    private static String[] PERMISSION_LIST={
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    RelativeLayout galleryBtn,cameraBtn,bgSetDoneBtn,cropDoneBtn,cropRotateLeftBtn,cropRotateRightBtn;
    RelativeLayout cropHolder;
    Typeface typeface;
    View headerLayout;
    TextView lockScreenBgText,bgSetDoneText,cropDoneText;
    ImageView currentBgImage,headerBackBtn;
    String imagePath,chosenImagePath;
    CropImageView cropImageView;
    /**
     * Last bitmap loaded from disk or produced by a crop; setStoredImage writes nothing while it
     * is null.
     */
    public static Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first because the camera result can reach a recreated activity, and
        // onActivityResult needs this path to find the captured file.
        if(savedInstanceState!=null)
            chosenImagePath=savedInstanceState.getString("chosenImagePath");
        setContentView(R.layout.activity_background);
        spf=getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEdit=spf.edit();
        typeface= Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
        headerLayout=findViewById(R.id.header_layout);
        headerBackBtn=(ImageView)headerLayout.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);
        lockScreenBgText=(TextView)findViewById(R.id.current_bg_image_text);
        bgSetDoneText=(TextView)findViewById(R.id.bg_set_done_text);
        lockScreenBgText.setTypeface(typeface);
        bgSetDoneText.setTypeface(typeface);
        galleryBtn=(RelativeLayout)findViewById(R.id.gallery_image_btn);
        cameraBtn=(RelativeLayout)findViewById(R.id.camera_image_btn);
        bgSetDoneBtn=(RelativeLayout)findViewById(R.id.bg_set_done_btn);
        galleryBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        bgSetDoneBtn.setOnClickListener(this);
        currentBgImage=(ImageView)findViewById(R.id.current_bg_image);
        // Must stay after spf and currentBgImage are assigned, since getStoredImage reads the
        // preference and sets that view.
        getStoredImage();
        cropHolder=(RelativeLayout)findViewById(R.id.crop_holder_layout);
        // The crop panel stays hidden until a picked or captured picture is loaded into it.
        cropHolder.setVisibility(View.GONE);
        cropDoneBtn=(RelativeLayout)findViewById(R.id.image_crop_done_btn);
        cropRotateLeftBtn=(RelativeLayout)findViewById(R.id.rotate_left_btn);
        cropRotateRightBtn=(RelativeLayout)findViewById(R.id.rotate_right_btn);
        cropDoneBtn.setOnClickListener(this);
        cropRotateLeftBtn.setOnClickListener(this);
        cropRotateRightBtn.setOnClickListener(this);
        cropDoneText=(TextView)findViewById(R.id.image_crop_done_text);
        cropDoneText.setTypeface(typeface);
        cropImageView=(CropImageView)findViewById(R.id.crop_image_view);
        // Fires after getCroppedImageAsync, which only the crop-done button calls.
        cropImageView.setOnGetCroppedImageCompleteListener(new CropImageView.OnGetCroppedImageCompleteListener() {
            @Override
            public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
                // On a crop error the previous background stays on screen and nothing is written.
                if (error != null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Scales to a fixed 720x1280 whatever the crop shape, so a 1000x1000 crop is
                // squeezed to 720 wide and stretched to 1280 high.
                croppedImage=Bitmap.createScaledBitmap(bitmap,720,1280,false);
                currentBgImage.setImageBitmap(croppedImage);
                setStoredImage();
            }
        });

    }

    /**
     * A non-empty preference value only marks that a background was saved; the file itself is
     * found by rebuilding the fixed path under the files directory, not by reading the stored
     * string. If the marker exists but the file does not, imagePath becomes empty and the view
     * keeps its layout default; with no marker the bundled lock_bg drawable is shown.
     */
    private void getStoredImage() {
        if(!spf.getString(this.getString(R.string.BG_IMAGE_PREF_KEY),"").equalsIgnoreCase("")) {
            File root=getFilesDir();
            File dir=new File(root.getAbsolutePath()  +File.separator+ getPackageName());
            if(!dir.exists())
            {
                dir.mkdirs();
            }
            // Same directory and file name that setStoredImage writes, so the two must change
            // together.
            File image=new File(dir,"lockscreen_background.png");
            if (image.exists()) {
                croppedImage= BitmapFactory.decodeFile(image.getAbsolutePath());
                currentBgImage.setImageBitmap(croppedImage);
                imagePath=image.getAbsolutePath();
            }else {
                imagePath="";
            }


        }
        else
        {
            currentBgImage.setImageResource(R.drawable.lock_bg);
        }


    }

    /**
     * Overwrites the single background file with croppedImage, then records the path in the
     * preference that getStoredImage checks. Any exception is only logged, and because the
     * preference write comes last, a failed save leaves the earlier marker and file as they were.
     */
    private void setStoredImage() {
        if (croppedImage!=null) {
            File root = getFilesDir();
            File dir = new File(root.getAbsolutePath() + File.separator + getPackageName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File image = new File(dir, "lockscreen_background.png");
            try (FileOutputStream out = new FileOutputStream(image)) {

                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                imagePath = image.getAbsolutePath();
                // Asks the media scanner to index the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, new String[]{image.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                spfEdit.putString(this.getString(R.string.BG_IMAGE_PREF_KEY), imagePath);
                // commit writes synchronously, so the marker is on disk before this method
                // returns.
                spfEdit.commit();

            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
            }
        }

    }


    /**
     * Reached only through requestPermission; the picked image comes back to onActivityResult as a
     * content Uri under GALLERY_REQUEST.
     */
    void openGalery()
    {
        //Open the Gallery application to select a photo
        Intent photoPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPick.setType("image/*");
        startActivityForResult(photoPick, GALLERY_REQUEST);
    }
    /**
     * The camera app writes into the file passed as EXTRA_OUTPUT and returns no image data, so its
     * path is kept in chosenImagePath before launching. From Android N a FileProvider content Uri,
     * with the authority taken from app_id_string, replaces the file Uri, which the platform no
     * longer allows to be handed to other apps. Any failure while creating the file or launching
     * shows a toast.
     */
    private void openCamera()
    {
        if(ImageHelper.hasCamera(this)){
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File f = ImageHelper.createCameraFile(this);
                chosenImagePath=f.getAbsolutePath();
                Log.v("CAMERA_TEST",chosenImagePath);
                Uri contentUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    contentUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), f);
                else
                    contentUri = Uri.fromFile(f);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(),getString(R.string.toast_no_camera_text), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera file path so onCreate can restore it if the activity is destroyed while
        // the camera app is open.
        outState.putString("chosenImagePath", chosenImagePath);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user leaves; onResume sets it back.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // BitmapPool is initialised again on every resume, not only on first creation.
        BitmapPool.getInstance().init(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.bg_set_done_btn:
                onBackPressed();
                break;
            case R.id.gallery_image_btn:
                // Gallery access goes through the storage permission check first; the camera
                // button opens the camera directly.
                requestPermission();
                break;
            case R.id.camera_image_btn:
                openCamera();
                break;

            case R.id.image_crop_done_btn:
                // The crop runs asynchronously and the panel hides at once; the result arrives
                // later in the listener set up in onCreate.
                cropImageView.getCroppedImageAsync();
                cropHolder.setVisibility(View.GONE);
                break;
            case R.id.rotate_left_btn:
                // Rotates the image in the crop view in 90-degree steps, left for negative and
                // right for positive.
                cropImageView.rotateImage(-90);
                break;
            case R.id.rotate_right_btn:
                cropImageView.rotateImage(90);
                break;
            case R.id.header_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or capture leaves the screen
        // unchanged.
        if(resultCode== Activity.RESULT_OK){
            switch(requestCode){
                case CAMERA_REQUEST:
                    try {
                        // The camera branch has the captured file indexed, then decodes it sampled
                        // toward 720x1280 and loads it into the crop view. Any exception,
                        // including a null chosenImagePath or a null bitmap at the size log, shows
                        // a toast and closes the activity.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(chosenImagePath);
                        Log.v("CROP_TEST","chosenImagePath = "+chosenImagePath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                        Bitmap bmp=ImageHelper.decodeSampledBitmapFromResource(contentUri,720,1280,0, chosenImagePath,this);
                        Log.v("BITMAP_DECODE_TEST",bmp.getWidth()+"x"+bmp.getHeight());
                        cropHolder.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);
                    } catch (Exception e) {

                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                    break;
                case GALLERY_REQUEST:
                    try {
                        // The gallery branch decodes from the content Uri returned by the picker;
                        // the same error handling closes the activity.
                        Uri imageUri = data.getData();
                        Bitmap bmp=ImageHelper.decodeSampledBitmapFromResource(imageUri,720,1280,1, chosenImagePath,this);
                        cropHolder.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bmp);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                    break;
            }
        }
    }



    /**
     * Before Android M the permission is granted at install, so the gallery opens straight away.
     * From M onward a granted permission opens the gallery; otherwise, when the platform says a
     * rationale should be shown, a dialog explains first and its OK button makes the request, and
     * in other cases the request is made directly. The answer arrives in
     * onRequestPermissionsResult.
     */
    void requestPermission()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ActivityCompat.checkSelfPermission(BackgroundActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGalery();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(BackgroundActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(BackgroundActivity.this);
                    adb.setTitle(getString(R.string.permission_have_to_grant));
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            ActivityCompat.requestPermissions(BackgroundActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                } else {
                    ActivityCompat.requestPermissions(BackgroundActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }

            }
        }else
        {

            openGalery();

        }
    }

    /**
     * A denial with no rationale to show means the user has refused for good, so a dialog offers
     * the app settings page instead of asking again. A grant opens the gallery. An empty result
     * array, as from an interrupted request, matches neither branch and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissionList, grantResults);
        switch(requestCode) {
            case PERMISSION_REQUEST: {
                if ((grantResults.length == PERMISSION_LIST.length) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(BackgroundActivity.this,
                            permissionList[0])) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(BackgroundActivity.this);
                        adb.setTitle(getString(R.string.permission_have_to_grant));
                        adb.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingsIntent = new Intent();
                                settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package: Uri points the settings screen at this app's own
                                // details page.
                                settingsIntent.setData(Uri.parse("package:" + BackgroundActivity.this.getPackageName()));
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(settingsIntent);
                            }
                        });
                        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }

                        });

                        AlertDialog dialogA = adb.create();
                        dialogA.show();

                    }

                } else if ((grantResults.length == PERMISSION_LIST.length) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openGalery();
                }

                return;
            }

        }
    }


    /**
     * When WAMS shows an interstitial for the Back action and returns true, closing waits for
     * onInterstitialClose; when it returns false the activity finishes at once. The done and
     * header back buttons both come through here.
     */
    @Override
    public void onBackPressed() {
        if(!WAMS.getInstance().showInterstitial(this,getString(R.string.Back),this))
        {
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only a close for the Back action id, matched case-insensitively, finishes the activity.
        if(actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    public void onAppStartLoaded(int checkType, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartReady(boolean visible) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        // Replaces any banner already in the holder; when addBanner returns null the holder is
        // left as it was.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }
}
