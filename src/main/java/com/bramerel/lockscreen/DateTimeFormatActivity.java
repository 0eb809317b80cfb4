package com.bramerel.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.lockscreen.customComponents.AppState;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the time and date formats of the lock, each as a sample of the current time. The choice
 * is saved only when the done button is pressed.
 */
public class DateTimeFormatActivity extends WAMSActivity implements View.OnClickListener {

    ImageView headerBackBtn;
    View headerLayout;
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    RelativeLayout dtDoneBtn;
    TextView dtDoneText;
    Typeface typeface;
    RadioGroup timeFormatGroup, dateFormatGroup;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time_format);
        initialize();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
    }

    void initialize() {
        spf = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = (ImageView) headerLayout.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);

        timeFormatGroup = fillFormatGroup(R.id.time_format_group, R.array.time_formats, R.string.TIME_FORMAT_PREF_KEY);
        dateFormatGroup = fillFormatGroup(R.id.date_format_group, R.array.date_formats, R.string.DATE_FORMAT_PREF_KEY);

        dtDoneBtn = (RelativeLayout) findViewById(R.id.dt_done_btn);
        dtDoneBtn.setOnClickListener(this);

        dtDoneText = (TextView) findViewById(R.id.dt_done_text);
        dtDoneText.setTypeface(typeface);
    }

    /**
     * One button a pattern, tagged with it. The stored pattern is checked, the first one when
     * nothing is stored.
     */
    RadioGroup fillFormatGroup(int groupId, int patternsId, int prefKeyId) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        String[] patterns = getResources().getStringArray(patternsId);
        String stored = spf.getString(getString(prefKeyId), patterns[0]);
        Date now = new Date();
        for (String pattern : patterns) {
            RadioButton button = new RadioButton(this);
            button.setTag(pattern);
            button.setText(new SimpleDateFormat(pattern).format(now));
            button.setTypeface(typeface);
            group.addView(button);
            if (pattern.equals(stored))
                group.check(button.getId());
        }
        return group;
    }

    String checkedPattern(RadioGroup group) {
        return (String) group.findViewById(group.getCheckedRadioButtonId()).getTag();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                onBackPressed();
                break;
            case R.id.dt_done_btn:
                spfEdit.putString(getString(R.string.TIME_FORMAT_PREF_KEY), checkedPattern(timeFormatGroup));
                spfEdit.putString(getString(R.string.DATE_FORMAT_PREF_KEY), checkedPattern(dateFormatGroup));
                spfEdit.commit();
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // false means no interstitial was shown, so the activity finishes at once.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this))
            finish();
    }

    @Override
    public void onAppStartLoaded(int checkType, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean visible) {

    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        if (actionID.equalsIgnoreCase(getString(R.string.Back)))
            finish();
    }
}
