package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the Facebook audience network's AdChoices badge: an empty view. */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
