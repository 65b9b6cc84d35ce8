/*
 * Hosts the Unity player as the activity's full-screen view and forwards lifecycle, focus,
 * configuration, key, touch and memory events to it. It also provides methods for ads, ad consent,
 * Firebase analytics, topic messaging, connectivity and alarms. Ad loading and showing go through
 * the AdHelper singleton, and most of those calls are posted to the UI thread. Foreground time
 * builds up in sessionTime: onResume stamps the clock and onPause adds the elapsed span. Analytics
 * events report that total in whole minutes, and the session-length events are driven by it.
 * onStart cancels alarm broadcasts that were registered under request codes 0 to 2.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implementing AdHelper.RewardVideoEvent gives the activity onRewardEvent, which turns a reward
 * count into a milestone analytics event.
 */
public class UnityPlayerActivity extends Activity implements AdHelper.RewardVideoEvent {

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Wall-clock milliseconds taken at the latest onResume; onPause subtracts it to get the length
     * of the visible span.
     */
    private long sessionResumed;

    /**
     * Total foreground milliseconds for this activity instance. For example, spans of 3 and 2
     * minutes give 300000, which the event bundles report as 5.
     */
    private long sessionTime = 0;
    /**
     * Highest session threshold already logged, from 0 (none) to 4 (45 minutes); it stops the same
     * threshold event from being logged twice.
     */
    private int sessionLevel = 0;
    /**
     * Reset to 0 before each show request and passed to AdHelper as the starting index into the
     * provider string.
     */
    private int interstitialShowingNumber;
    private int videoShowingNumber;

    public ConsentInformation consentInformation;

    private Context context;

    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Sets a 32-bit opaque pixel format for the window surface Unity renders into.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        // The setting defaults to true when absent, so the status bar is hidden unless Unity's
        // settings turn this off.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        // Focus puts the player view first in line for key events.
        mUnityPlayer.requestFocus();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sessionTime = 0;
        sessionLevel = 0;

        context = getApplicationContext();

        // LoadAds posts its loads to the UI thread, while the start interstitial is loaded
        // directly on the thread that runs onCreate.
        LoadAds();
        AdHelper.getInstance(this).LoadAdMobStartInterstitial();
    }

    /**
     * Starts a consent refresh but checks the EEA flag at once, without waiting for the listener,
     * so it reads the state available at that moment. It then tells the Unity object
     * ConsentPolicyForm which case applies.
     */
    public void isEeaLocation(int p)
    {
        UpdateConsentStatus();
        Log.d("proba","Uso u isEeaLocation smo.");
        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            Log.d("proba", "U EEA smo.");
            UnityPlayer.UnitySendMessage("ConsentPolicyForm", "SetEeaTrue", "");
        } else
        {
            Log.d("proba", "Van EEA smo.");
            UnityPlayer.UnitySendMessage("ConsentPolicyForm", "SetEeaFalse", "");
        }
    }

    /**
     * The request runs asynchronously, and both callbacks only log, so nothing here acts on the
     * updated status.
     */
    public void UpdateConsentStatus()
    {
        Log.d("proba","1");
        consentInformation = ConsentInformation.getInstance(context);
        Log.d("proba","2");
        String[] publisherIds = {"ca-app-pub-XXXXXXXXXXXXXXXX"};
        Log.d("proba","3");
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("Listener", "onConsentInfoUpdated");
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d("Listener", "onFailedToUpdateConsentInfo");
            }
        });
    }

    /**
     * Maps 2 to personalized, 1 to non-personalized and 0 to unknown; any other value changes
     * nothing. Only status 1 also forwards the choice to the two ad SDKs.
     */
    public void saveConsentStatus(final int status) {
        Log.d("proba","Uso u saveConsentStatus");
        if(status == 2) {
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            Log.d("proba", "Personalized");
        }
        else if(status == 1)
        {
            Log.d("proba", "Non Personalized");
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            ForwardConsentToGoogleMobileAdsSDK();
            ForwardConsentToUnityAdsSDK();
        }
        else if(status == 0)
        {
            Log.d("proba", "UNKNOWN");
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }

    public void ForwardConsentToGoogleMobileAdsSDK() {
        Log.d("proba","Uso u ForwardConsentToGoogleMobileAdsSDK");
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // Replaces AdHelper's shared request with one carrying npa=1, so later loads that use
        // adRequest ask AdMob for non-personalized ads.
        AdHelper.getInstance(this).adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    public void ForwardConsentToUnityAdsSDK() {
        MetaData unityAdsConsentMetaData = new MetaData(this);
        // The value is staged on the MetaData object and takes effect for Unity Ads only when
        // commit() runs.
        unityAdsConsentMetaData.set("gdpr.consent", true);
        unityAdsConsentMetaData.commit();

    }

    private void LoadAds()
    {
        // Posts the three loads to the UI thread of the activity held in
        // UnityPlayer.currentActivity, so they run on the main thread whichever thread calls this.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdHelper.getInstance(UnityPlayerActivity.this).LoadInterstitials();
                AdHelper.getInstance(UnityPlayerActivity.this).LoadUnityAds();
                AdHelper.getInstance(UnityPlayerActivity.this).LoadAdMobRewardVideo();
            }
        });
    }

    private void ShowAdMobStartInterstitial()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdHelper.getInstance(UnityPlayerActivity.this).ShowAdMobStartInterstitial();
            }
        });
    }

    private void StartShowInterstitial(final String stringOfProviders)
    {
        // The field is reset before posting, and the runnable reads it when it runs, not when it
        // is posted.
        interstitialShowingNumber = 0;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdHelper.getInstance(UnityPlayerActivity.this).ShowInterstitial(stringOfProviders, interstitialShowingNumber);
            }
        });
    }

    private void SendFirebaseEvent(String text) {

        // Integer division truncates, so 359999 ms reports 5 minutes.
        int sessionMinutes = (int)(sessionTime / 60000);
        Bundle bundle = new Bundle();
        bundle.putInt("session_time", sessionMinutes);

        // The event name embeds the text, so "7" logs Level_7_completed.
        firebaseAnalytics.logEvent("Level_" + text + "_completed", bundle);
    }

    private void SendHintEvent(int num)
    {
        int sessionMinutes = (int) (sessionTime / 60000);
        Bundle bundle = new Bundle();
        bundle.putInt("session_time", sessionMinutes);

        // For example, 2 logs Hint_2_Clicked.
        firebaseAnalytics.logEvent("Hint_" + num + "_Clicked", bundle);
    }

    private void SendVideoEvent(int videoEvent)
    {
        int sessionMinutes = (int) (sessionTime / 60000);
        Bundle bundle = new Bundle();
        bundle.putInt("session_time", sessionMinutes);

        // Codes 0 to 3 map to Yes, No, Watch and Back; any other code logs nothing.
        if (videoEvent == 0) firebaseAnalytics.logEvent("Video_Yes_Clicked", bundle);
        else if (videoEvent == 1) firebaseAnalytics.logEvent("Video_No_Clicked", bundle);
        else if (videoEvent == 2) firebaseAnalytics.logEvent("Video_Watch_Clicked", bundle);
        else if (videoEvent == 3) firebaseAnalytics.logEvent("Video_Back_Clicked", bundle);
    }

    /**
     * Checks the largest threshold first, so at most one event is logged per call. The comparisons
     * are strict, so exactly 600,000 ms logs nothing. Each threshold's event is logged once; reaching
     * level 4 stops later calls.
     */
    private void SendSessionTimeEvent()
    {
        if (sessionLevel == 4) return;

        // Example: a first pause at 25 minutes, with level 0, logs only Session_20_minutes and
        // sets level 2. The 10-minute event is never logged in that case.
        if (sessionTime > 45 * 60 * 1000)
        {
            firebaseAnalytics.logEvent("Session_45_minutes", null);
            sessionLevel = 4;
        }
        else if (sessionTime > 30 * 60 * 1000)
        {
            // The guard stops repeat logging when several pauses fall within the same 30 to 45
            // minute band.
            if (sessionLevel < 3) firebaseAnalytics.logEvent("Session_30_minutes", null);
            sessionLevel = 3;
        }
        else if (sessionTime > 20 * 60 * 1000)
        {
            if (sessionLevel < 2) firebaseAnalytics.logEvent("Session_20_minutes", null);
            sessionLevel = 2;
        }
        else if (sessionTime > 10 * 60 * 1000)
        {
            if (sessionLevel < 1) firebaseAnalytics.logEvent("Session_10_minutes", null);
            sessionLevel = 1;
        }
    }

    private void StartShowVideo(final String stringOfProviders)
    {
        // Same pattern as StartShowInterstitial: the index is reset, then read by the posted
        // runnable.
        videoShowingNumber = 0;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdHelper.getInstance(UnityPlayerActivity.this).ShowVideo(stringOfProviders, videoShowingNumber);
            }
        });
    }

    void TurnOnWiFi()
    {
        // If a WiFi manager exists and WiFi is off, it is switched on. Otherwise, with no manager
        // or WiFi already on, the method tries to enable mobile data by calling the non-public
        // setMobileDataEnabled through reflection.
        WifiManager wifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && !wifi.isWifiEnabled())
            wifi.setWifiEnabled(true);
        else
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Method dataMtd = null;
            try {
                // If the lookup fails, the trace is printed and dataMtd stays null, so both later
                // steps are skipped.
                dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if(dataMtd != null)
                dataMtd.setAccessible(true);
            if(dataMtd != null)
            {
                try {
                    // Failures are only printed; the caller gets no result either way.
                    dataMtd.invoke(cm, true);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void SendFirebaseNotifications(boolean subscribe)
    {
        // Subscribing or unsubscribing only changes which Firebase topic messages this app
        // instance receives.
        if (subscribe)
            FirebaseMessaging.getInstance().subscribeToTopic("FTDchristmas");
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic("FTDchristmas");
    }

    void SendNotificationToUser()
    {
        // Builds a fresh AlarmService on the application context for each call.
        AlarmService alarmService = new AlarmService(getApplicationContext());
        alarmService.startAlarm();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // To cancel an alarm, the intent and request code must match the ones it was registered
        // with, so this intent's component and package-name action are rebuilt here.
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.setAction(getApplicationContext().getPackageName());

        AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // With flags 0, getBroadcast returns an existing matching PendingIntent or creates one, so
        // the cancel calls below always have an object to work on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        if(alarmManager != null)
            alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself also discards the token. The same two steps repeat
        // for request codes 1 and 2.
        pendingIntent.cancel();

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, 0);
        if(alarmManager != null)
            alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, intent, 0);
        if(alarmManager != null)
            alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * getIntent() then returns the latest launch intent, not the one that first created the
     * activity.
     */
    @Override protected void onNewIntent(Intent intent) { setIntent(intent); }

    @Override protected void onStop() {
        super.onStop();
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Unity is shut down before the framework teardown, and AdHelper is released last.
        mUnityPlayer.quit();
        super.onDestroy();
        AdHelper.getInstance(this).onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // This runs before Unity pauses, so the visible span is added and the threshold events can
        // fire. onResume always precedes onPause, so sessionResumed is set by then.
        sessionTime += System.currentTimeMillis() - sessionResumed;
        SendSessionTimeEvent();
        super.onPause();
        mUnityPlayer.pause();
        AdHelper.getInstance(this).onPause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        // Marks the start of the visible span that onPause measures.
        sessionResumed = System.currentTimeMillis();
        super.onResume();
        mUnityPlayer.resume();
        AdHelper.getInstance(this).onResume();
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public void onBackPressed()
    {
        // super is not called: AdHelper finishes the activity.
        AdHelper.getInstance(this).onBackPressed();
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multiple-key events go straight to Unity. Other events take normal dispatch, which
        // reaches onKeyDown or onKeyUp below when no view handles them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        else
            return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    /**
     * The value injectEvent returns tells the framework whether Unity consumed the event.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory( int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level is passed on to Unity; other levels reach only the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onRewardEvent(int rewardCounter)
    {
        // Truncated to whole minutes, like the other event bundles.
        int sessionMinutes = (int)(sessionTime / 60000);
        Bundle bundle = new Bundle();
        bundle.putInt("session_time", sessionMinutes);

        // Only counts of 3, 5 and 10 log an event; any other count logs nothing.
        if(rewardCounter == 3)
        {
            firebaseAnalytics.logEvent("Reward_3_video", bundle);
        }
        else if(rewardCounter == 5)
        {
            firebaseAnalytics.logEvent("Reward_5_video", bundle);
        }
        else if(rewardCounter == 10)
        {
            firebaseAnalytics.logEvent("Reward_10_video", bundle);
        }
    }
}
