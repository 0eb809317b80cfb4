package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

/**
 * Stand-in for the WAMS ad mediation library's base activity: a plain Activity with the
 * callbacks that the library would call.
 */
public abstract class WAMSActivity extends Activity {

    public abstract void onAppStartLoaded(int checkType, ProviderManager providerManager);

    public abstract void onAppStartAllFailed();

    public abstract void onAppStartReady(boolean visible);

    public abstract void onWAMSBannerReady(String actionID);

    public abstract void onInterstitialClose(String actionID);
}
