// Stand-in for Google Mobile Ads (not served for Maven): no server is reached, so a load succeeds at
// once and a show reports to the listener as a watched ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "AdMob";

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loaded at once, no listener call; the library loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + request);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.d(TAG, "show " + adUnitId);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
