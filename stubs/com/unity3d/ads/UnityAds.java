// Stand-in for Unity Ads (not served for Maven): no server is reached, so initialising makes a video
// ready at once and a show plays it to the end; the next one is ready after the next initialise.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {

    private static final String TAG = "UnityAds";
    private static final String PLACEMENT = "rewardedVideo";

    private static IUnityAdsListener listener;
    private static boolean ready;

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        Log.d(TAG, "initialize " + gameId);
        listener = adsListener;
        // Ready at once; the real SDK gets ready asynchronously.
        ready = true;
        listener.onUnityAdsReady(PLACEMENT);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        if (!ready) return;
        ready = false;
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
