// Stand-in for Google Mobile Ads (not served for Maven): the callbacks a shown interstitial reports.
package com.google.android.gms.ads;

/**
 * The real AdListener also has onAdLoaded and onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
