/*
 * Robolectric test of the lock-type screen, opened from the menu. assertPreview tells a
 * highlighted grid preview from a plain one by comparing its centre pixel with SELECTED. The test
 * moves the highlight and confirms it with Done, which stores the type and re-cuts the pin bitmaps
 * in BitmapPool. It then reopens the screen and leaves with Back, which must keep the stored type.
 */
package com.bramerel.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bramerel.lockscreen.helpers.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockTypeSetActivityTest {

    /**
     * A chosen preview has this colour at its centre; assertPreview treats any other centre colour
     * as not chosen.
     */
    static final int SELECTED = Color.rgb(0xFF, 0xD6, 0x00);

    /** Waits until the preview at that position is loaded with its selected, or its plain, drawable. */
    static void assertPreview(RecyclerView grid, int position, boolean selected) throws InterruptedException {
        // The preview's drawable can arrive after the click or launch, so the check is repeated
        // until it holds.
        Launch.idleUntil(() -> {
            ImageView image = (ImageView) grid.findViewHolderForAdapterPosition(position).itemView;
            // While the view has no bitmap drawable yet, answer false so waiting goes on.
            if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // The equality result is matched against the wanted flag: with selected false, any
            // centre colour except SELECTED passes.
            return (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == SELECTED) == selected;
        });
    }

    @Test
    public void chosenTypeIsStoredAndCutsThePinImages() throws Exception {
        LockTypeSetActivity screen = Launch.fromMenu(R.id.set_lock_type_btn, LockTypeSetActivity.class);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.bg_recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        // With nothing stored, the preference read falls back to 0, so item 0 starts highlighted.
        assertPreview(grid, 0, true);
        assertPreview(grid, 1, false);
        // Type 0 cuts with a circle, type 1 with a square: only the square keeps the corners.
        assertEquals(0, Color.alpha(BitmapPool.getInstance().getOnePinBitmap(0).getPixel(12, 12)));

        // A tap only moves the highlight; nothing is stored until Done.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertPreview(grid, 1, true);
        assertPreview(grid, 0, false);
        screen.findViewById(R.id.bg_done_btn).performClick();
        // The preferences file is named after the package and opened with mode 0 (private).
        SharedPreferences preferences = screen.getSharedPreferences(screen.getPackageName(), 0);
        assertEquals(1, preferences.getInt(screen.getString(R.string.LOCK_TYPE_PREF_KEY), 0));
        // After Done the pool is re-cut with type 1, the square, so corner pixel (12, 12) turns
        // fully opaque.
        assertEquals(255, Color.alpha(BitmapPool.getInstance().getOnePinBitmap(0).getPixel(12, 12)));
        assertTrue(screen.isFinishing());

        // Back without Done keeps the stored type.
        LockTypeSetActivity again = Launch.fromMenu(R.id.set_lock_type_btn, LockTypeSetActivity.class);
        RecyclerView againGrid = (RecyclerView) again.findViewById(R.id.bg_recycler_view);
        assertPreview(againGrid, 1, true);
        // Picking item 4 and then pressing Back must leave the stored 1 untouched.
        againGrid.findViewHolderForAdapterPosition(4).itemView.performClick();
        again.findViewById(R.id.header_back_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(1, preferences.getInt(screen.getString(R.string.LOCK_TYPE_PREF_KEY), 0));
    }
}
