package com.bramerel.lockscreen.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramerel.lockscreen.R;
import com.bramerel.lockscreen.helpers.BitmapPool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the lock's view: the saved background, the time and date in the chosen formats, the
 * chosen type's pins with the pool's images, the unread SMS count and the unlock button, whose
 * clicks go to the activity.
 */
public class LockScreenUtils {

    public View wrapperView;

    Activity activity;
    boolean callPermission, smsPermission;
    SharedPreferences spf;
    TextView timeText, dateText, smsText;
    boolean timeTickRegistered;

    /** Keeps the time current while the lock shows. */
    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /** Hides the lock while a call rings or is active, so the call can be taken. */
    PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            wrapperView.setVisibility(state == TelephonyManager.CALL_STATE_IDLE ? View.VISIBLE : View.GONE);
        }
    };

    public LockScreenUtils(Activity activity, boolean callPermission, boolean smsPermission) {
        this.activity = activity;
        this.callPermission = callPermission;
        this.smsPermission = smsPermission;
        spf = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        wrapperView = LayoutInflater.from(activity).inflate(R.layout.lock_layout, null);
        timeText = (TextView) wrapperView.findViewById(R.id.lock_time_text);
        dateText = (TextView) wrapperView.findViewById(R.id.lock_date_text);
        smsText = (TextView) wrapperView.findViewById(R.id.lock_sms_text);
    }

    public void createLock() {
        // The same file and rule as BackgroundActivity.getStoredImage.
        ImageView background = (ImageView) wrapperView.findViewById(R.id.lock_bg_image);
        File image = new File(activity.getFilesDir().getAbsolutePath() + File.separator
                + activity.getPackageName(), "lockscreen_background.png");
        if (!spf.getString(activity.getString(R.string.BG_IMAGE_PREF_KEY), "").equalsIgnoreCase("")) {
            if (image.exists())
                background.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
        } else {
            background.setImageResource(R.drawable.lock_bg);
        }

        // The pin layout of the stored lock type, as PinImagesActivity picks it, digits hidden.
        LinearLayout pinHolder = (LinearLayout) wrapperView.findViewById(R.id.lock_pin_holder);
        pinHolder.removeAllViews();
        int lockType = spf.getInt(activity.getString(R.string.LOCK_TYPE_PREF_KEY), 0);
        pinHolder.addView(LayoutInflater.from(activity).inflate(resourceId("pin_layout_" + (lockType + 1), "layout"), null));
        BitmapPool.getInstance().init(activity);
        for (int i = 0; i < 10; i++) {
            ((ImageView) pinHolder.findViewById(resourceId("pin_btn_" + i, "id")))
                    .setImageBitmap(BitmapPool.getInstance().getOnePinBitmap(i));
            pinHolder.findViewById(resourceId("pin_txt_" + i, "id")).setVisibility(View.INVISIBLE);
        }

        wrapperView.findViewById(R.id.unlock_button).setOnClickListener((View.OnClickListener) activity);

        updateTime();

        smsText.setVisibility(View.GONE);
        if (smsPermission) {
            Cursor unread = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                    "read = ?", new String[]{"0"}, null);
            if (unread != null) {
                if (unread.getCount() > 0) {
                    smsText.setText(activity.getString(R.string.unread_sms, unread.getCount()));
                    smsText.setVisibility(View.VISIBLE);
                }
                unread.close();
            }
        }

        if (callPermission) {
            telephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void resumeLock() {
        updateTime();
        if (!timeTickRegistered) {
            activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            timeTickRegistered = true;
        }
    }

    public void unlockScreen() {
        activity.finish();
    }

    /** Stops what createLock and resumeLock started; wrapperView stays attached. */
    public void destroyLock() {
        if (timeTickRegistered) {
            activity.unregisterReceiver(timeTickReceiver);
            timeTickRegistered = false;
        }
        if (callPermission) {
            telephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /** In the formats DateTimeFormatActivity stores, its first ones when nothing is stored. */
    void updateTime() {
        Date now = new Date();
        timeText.setText(new SimpleDateFormat(spf.getString(activity.getString(R.string.TIME_FORMAT_PREF_KEY),
                activity.getResources().getStringArray(R.array.time_formats)[0])).format(now));
        dateText.setText(new SimpleDateFormat(spf.getString(activity.getString(R.string.DATE_FORMAT_PREF_KEY),
                activity.getResources().getStringArray(R.array.date_formats)[0])).format(now));
    }

    int resourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    TelephonyManager telephonyManager() {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
