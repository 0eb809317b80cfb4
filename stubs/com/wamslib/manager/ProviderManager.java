package com.wamslib.manager;

/** Stand-in for the WAMS ad mediation library's ad provider list; the app only passes it on. */
public class ProviderManager {
}
