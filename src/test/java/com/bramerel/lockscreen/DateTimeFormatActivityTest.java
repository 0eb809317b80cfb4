package com.bramerel.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatActivityTest {

    static RadioGroup group(DateTimeFormatActivity screen, int id) {
        return (RadioGroup) screen.findViewById(id);
    }

    static int checkedIndex(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    @Test
    public void choiceIsStoredOnDoneAndDiscardedOnBack() {
        DateTimeFormatActivity screen = Launch.fromMenu(R.id.set_lock_screen_details_btn, DateTimeFormatActivity.class);
        assertEquals(0, checkedIndex(group(screen, R.id.time_format_group)));
        assertEquals(0, checkedIndex(group(screen, R.id.date_format_group)));
        group(screen, R.id.time_format_group).getChildAt(1).performClick();
        group(screen, R.id.date_format_group).getChildAt(1).performClick();
        screen.findViewById(R.id.dt_done_btn).performClick();
        assertTrue(screen.isFinishing());
        SharedPreferences preferences = screen.getSharedPreferences(screen.getPackageName(), 0);
        assertEquals("hh:mm a", preferences.getString(screen.getString(R.string.TIME_FORMAT_PREF_KEY), null));
        assertEquals("dd.MM.yyyy", preferences.getString(screen.getString(R.string.DATE_FORMAT_PREF_KEY), null));

        DateTimeFormatActivity again = Launch.fromMenu(R.id.set_lock_screen_details_btn, DateTimeFormatActivity.class);
        assertEquals(1, checkedIndex(group(again, R.id.time_format_group)));
        assertEquals(1, checkedIndex(group(again, R.id.date_format_group)));
        group(again, R.id.date_format_group).getChildAt(2).performClick();
        again.findViewById(R.id.header_back_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals("dd.MM.yyyy", preferences.getString(again.getString(R.string.DATE_FORMAT_PREF_KEY), null));
    }
}
