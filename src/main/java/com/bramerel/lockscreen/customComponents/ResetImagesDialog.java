/*
 * Shows a dialog with custom typeface text, asking whether to reset the PIN images. Confirming
 * sets every preference key in the PIN_IMAGES_PREF_KEYS array to false and raises the static
 * YES_CLICKED flag; declining only dismisses the dialog.
 */
package com.bramerel.lockscreen.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.lockscreen.R;

public class ResetImagesDialog extends Dialog {

    static SharedPreferences spf;
    /**
     * Static flag that others can read after the dialog closes. Each new dialog clears it, and
     * only the positive button sets it.
     */
    public static boolean YES_CLICKED;
    TextView dialogText, positiveText, negativeText;
    RelativeLayout positiveBtn, negativeBtn;
    Typeface typeface;
    SharedPreferences.Editor spfEdit;
    Context context;

    public ResetImagesDialog(Context context, Typeface typeface) {
        super(context);
        this.context = context;
        spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();
        YES_CLICKED = false;
        this.typeface = typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_images_dialog);
        // A transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogText = (TextView) findViewById(R.id.reset_images_dialog_text);
        dialogText.setTypeface(typeface);

        positiveText = (TextView) findViewById(R.id.reset_images_positive_btn_text);
        positiveText.setTypeface(typeface);
        negativeText = (TextView) findViewById(R.id.reset_images_negative_btn_text);
        negativeText.setTypeface(typeface);

        positiveBtn = (RelativeLayout) findViewById(R.id.reset_images_positive_btn_text_btn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before dismiss, so by the time the dialog closes, the flag is set and the
                // preferences are written.
                resetImages();
                dismiss();
            }
        });

        negativeBtn = (RelativeLayout) findViewById(R.id.reset_images_negative_btn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void resetImages() {
        YES_CLICKED = true;
        // The key array is fetched from resources again for the bound check and for each key.
        for (int i = 0; i < context.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS).length; i++) {
            spfEdit.putBoolean(context.getResources().getStringArray(R.array.PIN_IMAGES_PREF_KEYS)[i], false);
        }
        // commit writes synchronously, so the reset values are stored before the dialog is
        // dismissed.
        spfEdit.commit();
    }
}
