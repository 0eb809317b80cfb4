package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.interfaces.WAMSNativeListener;

/**
 * Stand-in for the WAMS ad mediation library, which no registry serves. It shows no ads: no
 * interstitial, no banner, and no native ad ever fills.
 */
public class WAMS {

    private static WAMS instance;

    public static WAMS getInstance() {
        if (instance == null) {
            instance = new WAMS();
        }
        return instance;
    }

    /**
     * False: no interstitial is shown, so the caller goes on at once and onInterstitialClose is
     * never called.
     */
    public boolean showInterstitial(Activity activity, String actionID, WAMSActivity listener) {
        return false;
    }

    public View addBanner(Activity activity, String actionID) {
        return null;
    }

    /** No native ad loads, so the listener is never called. */
    public void loadNative(WAMSNativeListener listener) {
    }

    public NativeAd getNativeAd(Context context, String actionID) {
        return null;
    }
}
