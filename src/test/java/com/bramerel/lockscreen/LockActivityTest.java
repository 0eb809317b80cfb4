package com.bramerel.lockscreen;

import static com.bramerel.lockscreen.Launch.BLUE;
import static com.bramerel.lockscreen.Launch.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.lockscreen.helpers.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The lock as the screen turning off starts it, with the service that the menu started. */
    ActivityController<LockActivity> lockFromScreenOff() {
        Launch.launcher(CustomizeActivity.class);
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(LockActivity.class, lock).setup();
    }

    @Test
    public void lockShowsTheSettingsAndUnlocks() throws Exception {
        Context context = app;
        Launch.writePng(new File(context.getFilesDir(), context.getPackageName() + "/lockscreen_background.png"),
                Launch.picture(720, 1280, RED, BLUE));
        Launch.writePng(new File(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "images/pin_image_5.png"),
                Launch.picture(250, 250, RED, RED));
        // A damaged pin image: its slot falls back to the bundled one, and the later slots still fill.
        try (FileWriter out = new FileWriter(new File(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "images/pin_image_7.png"))) {
            out.write("not an image");
        }
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString(context.getString(R.string.BG_IMAGE_PREF_KEY), "set")
                .putInt(context.getString(R.string.LOCK_TYPE_PREF_KEY), 2)
                .putBoolean(context.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS)[5], true)
                .putBoolean(context.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS)[7], true)
                .putString(context.getString(R.string.TIME_FORMAT_PREF_KEY), "hh:mm a")
                .commit();

        ActivityController<LockActivity> controller = lockFromScreenOff();
        View lock = controller.get().lockScreen.wrapperView;
        assertTrue(lock.isAttachedToWindow());
        int overlay = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        assertEquals(overlay, ((WindowManager.LayoutParams) lock.getLayoutParams()).flags & overlay);
        Bitmap background = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.lock_bg_image)).getDrawable()).getBitmap();
        assertEquals(RED, background.getPixel(100, 640));
        assertEquals(BLUE, background.getPixel(600, 640));
        assertTrue(((TextView) lock.findViewById(R.id.lock_time_text)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        // Type 2 shows pin_layout_3: its rows, the pool's images, digits hidden.
        ViewGroup pins = (ViewGroup) lock.findViewById(R.id.lock_pin_holder);
        ViewGroup layout3 = (ViewGroup) View.inflate(context, R.layout.pin_layout_3, null);
        assertEquals(layout3.getChildCount(), ((ViewGroup) pins.getChildAt(0)).getChildCount());
        for (int i = 0; i < 10; i++) {
            ImageView pin = (ImageView) lock.findViewById(context.getResources().getIdentifier("pin_btn_" + i, "id", context.getPackageName()));
            assertTrue(((BitmapDrawable) pin.getDrawable()).getBitmap().sameAs(BitmapPool.getInstance().getOnePinBitmap(i)));
        }
        assertEquals(RED, BitmapPool.getInstance().getOnePinBitmap(5).getPixel(64, 64));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.pin_txt_5).getVisibility());

        // The time stays current in the stored format.
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString(context.getString(R.string.TIME_FORMAT_PREF_KEY), "HH:mm").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) lock.findViewById(R.id.lock_time_text)).getText().toString().matches("\\d\\d:\\d\\d"));

        lock.findViewById(R.id.unlock_button).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isAttachedToWindow());
    }

    /** An SMS inbox of three messages, two of them unread. */
    public static class SmsInbox extends ContentProvider {
        int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries++;
            MatrixCursor inbox = new MatrixCursor(new String[]{"read"});
            for (String read : new String[]{"0", "1", "0"}) {
                if ("read = ?".equals(selection) && read.equals(selectionArgs[0])) {
                    inbox.addRow(new Object[]{read});
                }
            }
            return inbox;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void callsHideTheLockAndUnreadSmsShowOnlyWithPermission() {
        SmsInbox inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        LockActivity permitted = lockFromScreenOff().get();
        View lock = permitted.lockScreen.wrapperView;
        assertEquals("2 unread SMS", ((TextView) lock.findViewById(R.id.lock_sms_text)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_sms_text).getVisibility());
        TelephonyManager phone = (TelephonyManager) permitted.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.GONE, lock.getVisibility());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Without the permissions nothing of the phone is read.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        LockActivity denied = lockFromScreenOff().get();
        View deniedLock = denied.lockScreen.wrapperView;
        assertEquals(1, inbox.queries);
        assertEquals(View.GONE, deniedLock.findViewById(R.id.lock_sms_text).getVisibility());
        shadowOf((TelephonyManager) denied.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.VISIBLE, deniedLock.getVisibility());
    }
}
