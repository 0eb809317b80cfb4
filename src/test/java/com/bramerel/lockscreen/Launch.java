package com.bramerel.lockscreen;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app's screens the way a user reaches them. */
public class Launch {

    /** The manifest's MAIN/LAUNCHER entry of that class, resolved and started. */
    public static <T extends Activity> ActivityController<T> launcher(Class<T> activity) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bramerel.lockscreen");
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(activity.getName())) {
                return Robolectric.buildActivity(activity, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
            }
        }
        assertNotNull("no launcher entry for " + activity.getName(), null);
        return null;
    }
}
