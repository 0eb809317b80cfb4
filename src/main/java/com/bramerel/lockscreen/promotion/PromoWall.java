/*
 * Shows a screen listing other apps read from a server feed, plus an optional featured app, and
 * opens an app's store link when it is tapped. onCreate inflates the layout, wires the views in
 * initialize and starts DownloadCrossPromotionApps. That task's doInBackground builds a
 * PromoWallParser and fetches both XML feeds off the main thread; onPostExecute then reads the
 * parser's public lists to fill the featured block and the RecyclerView adapter. The promoParser
 * field is shared state: list taps index into its appMarketLinks by the row position the adapter
 * reports. Leaving the screen goes through a WAMS interstitial for the Back action.
 */
package com.bramerel.lockscreen.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bramerel.lockscreen.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener, PromoWallRecyclerAdapter.ListViewClickListener {

    ImageView backButton;
    TextView emptyListTextView;
    RecyclerView promoRecycler;
    RelativeLayout oneAppLayout;

    PromoWallRecyclerAdapter promoRecyclerAdapter;

    PromoWallParser promoParser;

    View oneAppView;
    ImageView onePromoGraphicImage;
    TextView oneAppTitle;
    LinearLayout oneButton;

    DisplayImageOptions options;

    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        initialize();
        new DownloadCrossPromotionApps().execute();
    }

    void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);

        emptyListTextView = (TextView) findViewById(R.id.emptyListText);

        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());

        // The list and the empty text start hidden. onPreExecute reveals the list area, and
        // onPostExecute later decides between the list and the empty text.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);

        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        // The featured block stays hidden unless parsing reports oneAppExists == 1.
        oneAppLayout.setVisibility(View.GONE);

        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener; any other id falls through without action.
        switch (v.getId()) {
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    /**
     * The position comes from the adapter's ViewHolder. The adapter was built from the parser's
     * own lists in the same order, so that position indexes the same app here. If no app on the
     * device handles ACTION_VIEW, the user sees a toast instead of a crash.
     */
    @Override
    public void listViewClickListener(View v, int position) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cat argument is not read; the result is the total number of parsed store links.
     */
    int getNubmerOfElements(String cat) {
        return promoParser.appMarketLinks.size();
    }

    /**
     * doInBackground returns 1 when parsing kept at least one app and -1 otherwise, and
     * onPostExecute branches on that value.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog dialog;
        /**
         * Holds the caught exception's message, or a fixed label based on the exception's type
         * when the message is null.
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            promoRecycler.setVisibility(View.VISIBLE);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result 1 means the parser kept at least one app, because parseXML throws when
            // sizeOfLists is 0, and that throw makes doInBackground return -1.
            if (result == 1) {

                if (promoParser != null && promoParser.oneAppExists == 1) {
                    try {
                        // Sets up the ImageLoader singleton with a 1048576-byte (1 MiB) in-memory
                        // LRU cache. Any exception in this block hides the featured block rather
                        // than ending the screen.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1048576))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                                .build();
                        ImageLoader.getInstance().init(config);
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true)
                                .build();

                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);
                        oneAppTitle.setText(promoParser.oneTitle);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(promoParser.oneMarketLink));

                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The featured block is shown only after the image, title and click
                        // handler are all set.
                        oneAppLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        oneAppLayout.setVisibility(View.GONE);
                    }
                } else {
                    oneAppLayout.setVisibility(View.GONE);
                }

                if (promoParser != null && promoParser.appCategories != null &&
                        promoParser.appTitles != null) {
                    try {
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this,
                                promoParser.appTitles, promoParser.appIconLinks, promoParser.appMarketLinks,
                                promoParser.appCategories);

                        promoRecycler.setAdapter(promoRecyclerAdapter);

                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // A failure here leaves the list without an adapter and keeps the
                        // failure's description in errorMessage. MalformedURLException is a
                        // subclass of IOException, so such an exception with no message is
                        // labelled "IOException".
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else errorMessage = "Exception";
                    }
                }
            } else {
                // Failure path: the empty-list text replaces the list.
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }

            // The dialog is dismissed after both outcomes. If dismissing throws, the activity is
            // finished instead.
            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            } catch (Exception e) {
                finish();
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A new parser is created on each run and stored in the field before parsing, so
            // onPostExecute and the click handlers read this same object.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else errorMessage = "Exception";

                // With -1, onPostExecute shows the empty-list text.
                return -1;
            }
            return 1;
        }
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false the activity finishes at once; otherwise finishing
        // is left to onInterstitialClose.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the Back action finishes the activity, and the action id is compared without regard
        // to case.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }


    @Override
    public void onWAMSBannerReady(String actionID) {
        // A non-null banner replaces whatever BannerHolder held; a null banner leaves the holder
        // untouched.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onAppStartReady(boolean visible) {
        //empty
    }

    @Override
    public void onAppStartLoaded(int checkType, ProviderManager providerManager) {
        //empty
    }

    @Override
    public void onAppStartAllFailed() {
        //empty
    }
}
