/*
 * Keeps one shared object that loads and shows AdMob interstitials, AdMob rewarded videos and
 * Unity Ads videos for the game's activity, and reports reward outcomes back to the Unity player.
 * Show calls walk a string of provider codes one character at a time: a show that finds no ready
 * ad re-enters with -1 to move to the next code, so the list and its index live in fields between
 * calls. The load methods must run before the matching show methods. Rewards are counted per day
 * in shared preferences, and the activity is told when the count reaches set values.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

class AdHelper {

    private static AdHelper mInstance;
    private Activity mContext;
    private InterstitialAd adMobInterstitial;
    private InterstitialAd adMobStartInterstitial;
    /**
     * Provider codes from the last ShowInterstitial call made with index 0;
     * ShowAdMobInterstitial's retries read them back from here.
     */
    private String adsProvidersListInterstitial = "";
    /**
     * Position in adsProvidersListInterstitial now being tried; it is reset to 0 by a new walk and
     * advanced by each retry.
     */
    private int currentProviderInterstitial = 0;

    private String adsProvidersListVideo = "";
    private int currentProviderVideo = 0;
    /**
     * Shared by both interstitial loaders and the rewarded video; each loader replaces it, and the
     * reload and show paths reuse whichever request was built last.
     */
    AdRequest adRequest;
    private RewardedVideoAd adMobRewardVideo;
    /**
     * Today's reward count as last read or written by sendRewardEvent.
     */
    private int rewardCount = 0;
    /**
     * Opened lazily on the first sendRewardEvent and kept afterwards.
     */
    SharedPreferences userPrefs;

    private AdHelper(Activity activity) {
        mContext = activity;
    }

    /**
     * Creates the single instance on the first call and rebinds it to the given activity on every
     * call, so later loads, shows and reward callbacks use the newest activity; ads already
     * created keep the activity they were built with.
     */
    static synchronized AdHelper getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new AdHelper(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * Loads the start-of-game interstitial and requests a new one after each close, so
     * ShowAdMobStartInterstitial normally finds one ready.
     */
    void LoadAdMobStartInterstitial() {
        adMobStartInterstitial = new InterstitialAd(mContext);
        adRequest = new AdRequest.Builder().build();

        adMobStartInterstitial.setAdUnitId(mContext.getString(R.string.start_interstitial_ad_unit_id));
        adMobStartInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adMobStartInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
        adMobStartInterstitial.loadAd(adRequest);
    }

    void LoadInterstitials() {
        LoadAdMobInterstitial();
    }

    void LoadAdMobInterstitial() {
        adMobInterstitial = new InterstitialAd(mContext);
        adRequest = new AdRequest.Builder().build();

        adMobInterstitial.setAdUnitId(mContext.getString(R.string.interstitial_ad_unit_id));
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads on close so the next ShowAdMobInterstitial finds a loaded ad. After a
                // failed load, ShowAdMobInterstitial asks for a new one.
                adMobInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * An index of 0 starts a new walk over providerList; any other value, such as the -1 passed by
     * ShowAdMobInterstitial, moves one code forward and ignores providerList. Whatever the code at
     * the current position, the AdMob interstitial is tried. With list "26": index 0 tries AdMob;
     * if nothing is loaded, the retry lands on index 1, and a second miss makes the index 2, equal
     * to the length, which ends the walk silently.
     */
    public void ShowInterstitial(String providerList, int currentProvider) {
        if (currentProvider == 0) {
            adsProvidersListInterstitial = providerList;
            currentProviderInterstitial = currentProvider;
        } else {
            currentProviderInterstitial++;
        }
        if (currentProviderInterstitial < adsProvidersListInterstitial.length()) {
            if (adsProvidersListInterstitial.charAt(currentProviderInterstitial) != '2') {
                ShowAdMobInterstitial();
            }else{
                ShowAdMobInterstitial();
            }
        }
    }

    /**
     * Shows the loaded ad, or requests a new one and steps to the next provider code; loading is
     * asynchronous, so the retry in the same walk may still find nothing loaded.
     */
    void ShowAdMobInterstitial() {
        if ((adMobInterstitial != null) && (adMobInterstitial.isLoaded())) {
            adMobInterstitial.show();
        } else {
            if (adMobInterstitial != null) adMobInterstitial.loadAd(adRequest);
            ShowInterstitial("", -1);
        }
    }

    /**
     * A miss here only requests a new ad and does not walk any provider list.
     */
    void ShowAdMobStartInterstitial() {
        if ((adMobStartInterstitial != null) && (adMobStartInterstitial.isLoaded())) {
            adMobStartInterstitial.show();
        } else if (adMobStartInterstitial != null) {
            adMobStartInterstitial.loadAd(adRequest);
        }
    }

    /**
     * Starts Unity Ads with its game id; the listener turns each finished video into a
     * RewardVideoCompleted message to the RewardVideoManager object, "true" for a completed one
     * and "false" otherwise.
     */
    void LoadUnityAds() {
        IUnityAdsListener listener = new IUnityAdsListener() {

            @Override
            public void onUnityAdsReady(String placementId) {
                Log.e("onUnityAdsReady", placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Log.e("onUnityAdsStart", placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                // Only a completed video is rewarded; a skipped or failed one is not.
                if (state == UnityAds.FinishState.COMPLETED) {
                    // UnitySendMessage is a native call; an UnsatisfiedLinkError when the player
                    // library is not linked is swallowed so sendRewardEvent still runs.
                    try {
                        UnityPlayer.UnitySendMessage("RewardVideoManager", "RewardVideoCompleted", "true");
                    } catch (UnsatisfiedLinkError e) {

                    }
                    sendRewardEvent();
                } else {
                    try {
                        UnityPlayer.UnitySendMessage("RewardVideoManager", "RewardVideoCompleted", "false");
                    } catch (UnsatisfiedLinkError e) {

                    }
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        };
        UnityAds.initialize(mContext, mContext.getString(R.string.unity_ads_id), listener);
    }

    /**
     * Requests a rewarded video only when none is loaded, using the adRequest last built by an
     * interstitial loader; adMobRewardVideo must already exist.
     */
    private void loadRewardedVideoAd() {
        if (!adMobRewardVideo.isLoaded()) {
            adMobRewardVideo.loadAd(mContext.getString(R.string.reward_video_ad_unit_id), adRequest);
        }
    }

    /**
     * Gets the SDK's rewarded video instance, starts its first load and sets a listener that
     * reloads after each close and reports the outcome to the Unity player.
     */
    void LoadAdMobRewardVideo() {
        adMobRewardVideo = MobileAds.getRewardedVideoAdInstance(mContext);

        loadRewardedVideoAd();
        adMobRewardVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A granted reward reports success and adds to today's count.
                UnityPlayer.UnitySendMessage("RewardVideoManager", "RewardVideoCompleted", "true");
                sendRewardEvent();

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app through the ad is reported as not completed.
                UnityPlayer.UnitySendMessage("RewardVideoManager", "RewardVideoCompleted", "false");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        });
    }

    /**
     * Same walk as ShowInterstitial, but code '2' picks Unity Ads and every other code picks
     * AdMob. With list "26": Unity is tried first; if it is not ready, index 1 tries AdMob; if
     * that is not loaded either, index 2 passes the end and the game is told the video did not
     * complete.
     */
    public void ShowVideo(String adsProvidersList, int currentProvider) {

        if (currentProvider == 0) {
            adsProvidersListVideo = adsProvidersList;
            currentProviderVideo = currentProvider;
        } else {
            currentProviderVideo++;
        }
        if (currentProviderVideo < adsProvidersListVideo.length()) {
            switch (adsProvidersListVideo.charAt(currentProviderVideo)) {
                case '2':
                    WatchUnityAdsVideo();
                    break;
                case '6':
                    WatchAdMobVideo();
                    break;
                default:
                    WatchAdMobVideo();
                    break;
            }
        } else {
            UnityPlayer.UnitySendMessage("RewardVideoManager", "RewardVideoCompleted", "false");
        }
    }

    /**
     * A miss moves on to the next provider code in the current video walk.
     */
    void WatchUnityAdsVideo() {
        if (UnityAds.isReady()) {
            UnityAds.show(mContext);
        } else {
            ShowVideo("", -1);
        }
    }

    /**
     * Requires LoadAdMobRewardVideo to have run first.
     */
    void WatchAdMobVideo() {
        if (adMobRewardVideo.isLoaded()) {
            adMobRewardVideo.show();
        } else {
            // Tries the next provider; ShowVideo reports the failure once the list is used up.
            loadRewardedVideoAd();
            ShowVideo("", -1);
        }
    }

    /**
     * Counts rewards per calendar date. The owning activity is told at the 3rd, 5th and 10th reward
     * of a day.
     */
    public void sendRewardEvent() {
        if (userPrefs == null) userPrefs = mContext.getSharedPreferences("RewardCount", Activity.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        // Year times 1000 plus day of year gives one key per date, because the day never exceeds
        // 366; the 45th day of a year maps to year*1000+45.
        int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        // A new date restarts the count at 1, so the first reward of a day never notifies the
        // activity.
        if (day != userPrefs.getInt("day", 0)) {
            userPrefs.edit().putInt("day", day).apply();
            userPrefs.edit().putInt("count", 1).apply();
            rewardCount = 1;
        } else {
            rewardCount = userPrefs.getInt("count", 0);
            rewardCount++;
            // The cast requires the activity last passed to getInstance to implement
            // RewardVideoEvent.
            if (rewardCount == 3) {
                ((RewardVideoEvent) mContext).onRewardEvent(3);
            } else if (rewardCount == 5) {
                ((RewardVideoEvent) mContext).onRewardEvent(5);
            } else if (rewardCount == 10) {
                ((RewardVideoEvent) mContext).onRewardEvent(10);
            }
            userPrefs.edit().putInt("count", rewardCount).apply();
        }
    }

    /**
     * Implemented by the activity passed to getInstance; receives the day's reward count that
     * reached a notified value.
     */
    public interface RewardVideoEvent {
        void onRewardEvent(int rewardCounter);
    }

    /**
     * These three forward activity lifecycle calls to the rewarded video ad and do nothing until
     * LoadAdMobRewardVideo has created it.
     */
    void onDestroy() {
        if (adMobRewardVideo != null) adMobRewardVideo.destroy(mContext);
    }

    void onPause() {
        if (adMobRewardVideo != null) adMobRewardVideo.pause(mContext);
    }

    void onResume() {
        if (adMobRewardVideo != null) adMobRewardVideo.resume(mContext);
    }

    /**
     * Closes the activity this helper is currently bound to.
     */
    void onBackPressed() {
        mContext.finish();
    }

}
