/*
 * Lets the user pick a lock type from a two-column grid and saves it to the package-named
 * preferences. initialize reads the stored type, builds the adapter with it and scrolls to it.
 * Taps only change the selection in memory, and the done button saves it and calls
 * populateBitmaps. Leaving goes through a WAMS interstitial, and banners go into BannerHolder when
 * WAMS reports them ready.
 */
package com.bramerel.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.lockscreen.adapters.LtItemAdapter;
import com.bramerel.lockscreen.customComponents.AppState;
import com.bramerel.lockscreen.helpers.BitmapPool;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class LockTypeSetActivity extends WAMSActivity implements View.OnClickListener, LtItemAdapter.LtItemViewClickListener {

    ImageView headerBackBtn;
    View headerLayout;
    int selectedLockType;
    static SharedPreferences spf;
    SharedPreferences.Editor spfEdit;
    RelativeLayout bgDoneBtn;
    TextView bgDoneText;
    Typeface typeface;
    GridLayoutManager gridLayoutManager;
    RecyclerView bgRecyclerView;
    LtItemAdapter mLtItemAdapter;
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type_set);
        initialize();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as not visible when the user leaves by Home or a similar action; onResume
        // sets it back.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
        // A native ad is requested again on every resume, and the null check skips this while no
        // adapter exists.
        if (mLtItemAdapter != null)
            mLtItemAdapter.loadNativeAd();
    }

    void initialize() {
        spf = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        spfEdit = spf.edit();
        typeface =  Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        headerLayout = findViewById(R.id.header_layout);
        headerBackBtn = (ImageView) headerLayout.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener(this);

        // Defaults to 0 when nothing has been saved; the same value is used as an adapter
        // position, both by the scroll call below and in listViewClickListener.
        selectedLockType = spf.getInt(getString(R.string.LOCK_TYPE_PREF_KEY), 0);

        bgRecyclerView = (RecyclerView) findViewById(R.id.bg_recycler_view);
        mLtItemAdapter = new LtItemAdapter(this, this, selectedLockType);

        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // There are two spans per row, so ad items fill a whole row and other items take half a
        // row each; for example, an ad at position 0 sits alone, then positions 1 and 2 share the
        // next row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the full row
                switch (mLtItemAdapter.getItemViewType(position)) {
                    case LtItemAdapter.VIEW_TYPE_AD:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        bgRecyclerView.setAdapter(mLtItemAdapter);
        bgRecyclerView.setHasFixedSize(true);
        bgRecyclerView.setLayoutManager(gridLayoutManager);
        bgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bgRecyclerView.scrollToPosition(selectedLockType);

        bgDoneBtn = (RelativeLayout) findViewById(R.id.bg_done_btn);
        bgDoneBtn.setOnClickListener(this);

        bgDoneText = (TextView) findViewById(R.id.bg_done_text);
        bgDoneText.setTypeface(typeface);

    }

    @Override
    public void listViewClickListener(View v, int position) {
        mLtItemAdapter.setSelectedLockType(position);
        selectedLockType = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_btn:
                onBackPressed();
                break;
            case R.id.bg_done_btn:
                spfEdit.putInt(getString(R.string.LOCK_TYPE_PREF_KEY), selectedLockType);
                // commit writes synchronously, so the new type is stored before populateBitmaps
                // runs and before the screen closes.
                spfEdit.commit();
                BitmapPool.getInstance().populateBitmaps();
                // Closing after a save also goes through onBackPressed, so the done button can
                // bring up the back interstitial too.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A false return means no ad was shown, so the activity closes here; on true, closing
        // waits for onInterstitialClose.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this))
            finish();

    }

    /**
     * These start callbacks are required by WAMSActivity, and this screen does nothing in them.
     */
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
            // Clearing the holder first keeps only the latest banner in it, and a null banner
            // leaves the current one in place.
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the ad opened with the Back action ID finishes the activity, matched without regard
        // to case; when other ads close, the activity stays open.
        if (actionID.equalsIgnoreCase(getString(R.string.Back)))
            finish();
    }
}
