package com.bramerel.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndDoneCloses() {
        Activity menu = Launch.launcher(CustomizeActivity.class).get();
        int[] buttons = {R.id.set_bg_btn, R.id.set_lock_type_btn, R.id.set_pin_image_btn, R.id.set_lock_screen_details_btn};
        Class<?>[] screens = {BackgroundActivity.class, LockTypeSetActivity.class, PinImagesActivity.class, DateTimeFormatActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.customize_done_btn).performClick();
        assertTrue(menu.isFinishing());
        Activity again = Launch.launcher(CustomizeActivity.class).get();
        again.findViewById(R.id.header_back_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
