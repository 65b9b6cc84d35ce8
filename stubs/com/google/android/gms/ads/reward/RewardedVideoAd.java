// Stand-in for Google Mobile Ads (not served for Maven): no server is reached, so a load succeeds at
// once and a show is watched to the end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

    private static final String TAG = "AdMob";

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + request);
        loaded = true;
        if (listener != null) listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the real SDK, this show fires opened, started, rewarded and closed in order within
     * the call itself.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.d(TAG, "show rewarded video");
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
        Log.d(TAG, "rewarded video pause");
    }

    public void resume(Context context) {
        Log.d(TAG, "rewarded video resume");
    }

    public void destroy(Context context) {
        Log.d(TAG, "rewarded video destroy");
    }
}
