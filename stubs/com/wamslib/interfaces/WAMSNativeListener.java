package com.wamslib.interfaces;

/** Stand-in for the WAMS ad mediation library's native ad callback. */
public interface WAMSNativeListener {
    void onWAMSNativeReady(String actionID);
}
