/*
 * Shows a lock screen by attaching the view built by LockScreenUtils to the WindowManager as a
 * full-screen system overlay, rather than relying on the activity's own content. onCreate checks
 * phone-state and SMS permissions, passes them to LockScreenUtils, calls createLock, then adds its
 * wrapperView with overlay layout parameters. onDestroy reverses this by destroying the lock and
 * removing that same view. Clicks on the unlock button go to unlockScreen, and onResume forwards
 * to resumeLock.
 */
package com.bramerel.lockscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.bramerel.lockscreen.utils.LockScreenUtils;

public class LockActivity extends Activity implements View.OnClickListener {

    WindowManager winManager;
    ViewPager lockPager;
    LockScreenUtils lockScreen;
    SharedPreferences prefs;

    /**
     * These stay true below Android M, where the permissions are granted at install time and not
     * checked at runtime.
     */
    private boolean smsPermission = true;
    private boolean callPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            smsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        }

        // createLock runs before wrapperView is read below, where it is styled and added to the
        // window.
        lockScreen =
                new LockScreenUtils(this, callPermission, smsPermission);
        lockScreen.createLock();

        // System error overlay window: not focusable, not touch modal, laid out in the screen
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Below KitKat only the base flags plus hardware acceleration apply; the translucent
        // status bar and the bar-hiding UI flags are set only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Immersive full-screen layout with hidden status and navigation bars
            lockScreen.wrapperView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        winManager = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE));
        getWindow().setAttributes(localLayoutParams);
        // The same wrapperView is removed in onDestroy, so these two calls stay paired.
        winManager.addView(lockScreen.wrapperView, localLayoutParams);

        prefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lockScreen.createLock();
        Log.v("LOCK_TEST", "lock created!");
    }

    @Override
    public void onClick(View v) {
        Log.v("KEY_DOWN_TEST", "onClick: " + v.getId());
        switch (v.getId()) {
            case R.id.unlock_button:
                lockScreen.unlockScreen();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the lock first, then detaches the view that onCreate added to the window
        // manager.
        lockScreen.destroyLock();
        winManager.removeView(lockScreen.wrapperView);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        lockScreen.resumeLock();
        super.onResume();
    }

    /**
     * Dims the system bars with low-profile mode only on API levels above HONEYCOMB_MR2, leaving
     * older versions unchanged; it acts on the given activity's decor view, not on the lock
     * overlay.
     */
    public static void hideSoftButton(Activity pa) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

            View decorView = pa.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }


}
