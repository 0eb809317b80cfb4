package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the Facebook audience network's native ad, which no registry serves. The ad
 * stand-in in com.wamslib never hands one out.
 */
public abstract class NativeAd {

    public abstract String getAdTitle();

    public abstract String getAdCallToAction();

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);

    public abstract void unregisterView();
}
