/*
 * Tests UnityPlayerActivity under Robolectric by reading the log lines that the library stubs
 * write under the tags UnityPlayer, AdMob, UnityAds, Firebase and Consent. Each test starts a
 * fresh activity with StartTest.launch, calls the methods that Unity's C# side would call through
 * StartTest.call, then compares StartTest.log output with an exact list. The order and count of
 * log lines therefore matter. Some tests also check shared preferences, alarms, notifications and
 * WiFi state, and two tests reach private or static fields through ReflectionHelpers.
 */
package com.fennoto.games.free.findTheDifference.template;

import static com.fennoto.games.free.findTheDifference.template.StartTest.call;
import static com.fennoto.games.free.findTheDifference.template.StartTest.launch;
import static com.fennoto.games.free.findTheDifference.template.StartTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Jobs 2 to 14 of the job list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The argument is appended in the stub's "(argument)" form, so COMPLETED + "(true)" matches a
     * rewarded finish and COMPLETED + "(false)" matches a failed one.
     */
    private static final String COMPLETED = "UnitySendMessage RewardVideoManager.RewardVideoCompleted";

    @Test
    public void lifecycleAndInputReachUnity() {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();

        // setup() in launch already logged one "resume", so this pair adds "pause" and "resume"
        // after it, as the expected list shows.
        controller.pause().resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        // Three memory calls follow, but only two "lowMemory" lines are expected, so one of these
        // calls must not reach the engine.
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // All five dispatch calls are expected to become "injectEvent" lines: the two single key
        // presses, this multi-character key event, the touch and the mouse scroll.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "xy", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.dispatchGenericMotionEvent(scroll));
        Intent next = new Intent(activity, UnityPlayerActivity.class);
        // newIntent logs nothing to the engine, but the activity must adopt the new intent as its
        // own.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        controller.pause().stop().destroy();

        // The split keeps only the word before the event or configuration text. For example,
        // "injectEvent KeyEvent { ... }" becomes "injectEvent" and "configurationChanged {...}"
        // becomes "configurationChanged". The closing stop() logs nothing, and destroy() gives
        // "quit".
        assertEquals(Arrays.asList("resume", "pause", "resume", "configurationChanged", "windowFocusChanged false",
                "lowMemory", "lowMemory", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "pause", "quit"), log("UnityPlayer").stream().map(line -> line.split(" \\{| KeyEvent| MotionEvent")[0])
                .collect(Collectors.toList()));
        // AdMob's rewarded video follows the activity lifecycle: a resume from setup, then pause
        // and resume, then pause and destroy at the end.
        assertEquals(Arrays.asList("rewarded video resume", "rewarded video pause", "rewarded video resume",
                "rewarded video pause", "rewarded video destroy"), log("AdMob", "rewarded video"));
    }

    @Test
    public void sessionTimeLogsEachThresholdOnceAndStopsAt45Minutes() {
        ActivityController<UnityPlayerActivity> controller = launch();
        // The idle times add up to 11, 21, 31, 46 and 76 minutes. After each pause and resume, one
        // new threshold (10, 20, 30, 45) is expected to be logged. At 76 minutes nothing new is
        // logged, because 45 is the last threshold.
        for (int minutes : new int[]{11, 10, 10, 15, 30}) {
            ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
            controller.pause().resume();
        }
        assertEquals(Arrays.asList("Session_10_minutes", "Session_20_minutes", "Session_30_minutes",
                "Session_45_minutes"), log("Firebase", "Session_"));
    }

    @Test
    public void unityEventsAreLoggedWithSessionMinutes() throws Exception {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();
        // 150 seconds is two and a half minutes. Every event below expects session_time=2, so the
        // half minute must be dropped.
        ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
        controller.pause().resume();

        // The types of the arguments must fit the parameters, because call uses Method.invoke: a
        // String for SendFirebaseEvent and an Integer that unboxes to int for the others.
        call(activity, "SendFirebaseEvent", "5");
        call(activity, "SendHintEvent", 4);
        // Codes 0 to 3 map in order to Yes, No, Watch and Back.
        for (int code = 0; code <= 3; code++) call(activity, "SendVideoEvent", code);

        assertEquals(Arrays.asList("Level_5_completed session_time=2", "Hint_4_Clicked session_time=2",
                "Video_Yes_Clicked session_time=2", "Video_No_Clicked session_time=2",
                "Video_Watch_Clicked session_time=2", "Video_Back_Clicked session_time=2"), log("Firebase"));
    }

    @Test
    public void unknownCodesAreIgnored() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // Video code 4 and consent code 3 are one past the codes used elsewhere, and neither may
        // log anything.
        call(activity, "SendVideoEvent", 4);
        call(activity, "saveConsentStatus", 3);
        assertEquals(Collections.emptyList(), log("Firebase"));
        assertEquals(Collections.emptyList(), log("Consent"));
    }

    @Test
    public void consentIsAskedForAndSaved() throws Exception {
        UnityPlayerActivity activity = launch().get();

        // The consent stub fails every update and reports the location as EEA or unknown. That
        // must lead to one update request and one ConsentPolicyForm.SetEeaTrue message.
        call(activity, "isEeaLocation", 1);
        // The codes 2, 0 and 1 must map to PERSONALIZED, UNKNOWN and NON_PERSONALIZED. Across the
        // three saves, only one Unity Ads metadata commit is expected.
        call(activity, "saveConsentStatus", 2);
        call(activity, "saveConsentStatus", 0);
        call(activity, "saveConsentStatus", 1);

        assertEquals(Arrays.asList("requestConsentInfoUpdate [ca-app-pub-XXXXXXXXXXXXXXXX]",
                "consent status PERSONALIZED", "consent status UNKNOWN", "consent status NON_PERSONALIZED"), log("Consent"));
        assertEquals(Collections.singletonList("UnitySendMessage ConsentPolicyForm.SetEeaTrue()"), log("UnityPlayer", "UnitySendMessage"));
        assertEquals(Collections.singletonList("metadata {gdpr.consent=true}"), log("UnityAds", "metadata"));
    }

    @Test
    public void nonPersonalisedConsentReachesLaterAdMobRequests() throws Exception {
        UnityPlayerActivity activity = launch().get();
        call(activity, "saveConsentStatus", 1);
        call(activity, "StartShowInterstitial", "1");
        call(activity, "StartShowVideo", "1");

        assertEquals(Arrays.asList(
                "loadAd " + activity.getString(R.string.interstitial_ad_unit_id) + " extras{AdMobAdapter: npa=1}",
                "loadAd " + activity.getString(R.string.reward_video_ad_unit_id) + " extras{AdMobAdapter: npa=1}"),
                log("AdMob", "loadAd").subList(3, 5));
    }

    @Test
    public void startInterstitialIsShownAndReloaded() throws Exception {
        UnityPlayerActivity activity = launch().get();
        String unit = activity.getString(R.string.start_interstitial_ad_unit_id);
        call(activity, "ShowAdMobStartInterstitial");
        assertEquals(Arrays.asList("loadAd " + unit + " extras{}", "show " + unit, "loadAd " + unit + " extras{}"), log("AdMob", unit));
    }

    @Test
    public void interstitialIsShownFromTheListAndReloaded() throws Exception {
        UnityPlayerActivity activity = launch().get();
        String unit = activity.getString(R.string.interstitial_ad_unit_id);
        // An empty list must show nothing. The "2" call must give exactly one show followed by one
        // reload of the same unit.
        call(activity, "StartShowInterstitial", "");
        call(activity, "StartShowInterstitial", "2");
        assertEquals(Arrays.asList("loadAd " + unit + " extras{}", "show " + unit, "loadAd " + unit + " extras{}"), log("AdMob", unit));
    }

    @Test
    public void rewardVideosPlayFromTheirProvider() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // In the list, "2" selects Unity Ads and "1" selects AdMob's rewarded video. Both must
        // report RewardVideoCompleted(true).
        call(activity, "StartShowVideo", "2");
        assertEquals(1, log("onUnityAdsStart").size());
        call(activity, "StartShowVideo", "1");
        assertEquals(1, log("AdMob", "show rewarded video").size());
        assertEquals(Arrays.asList(COMPLETED + "(true)", COMPLETED + "(true)"), log("UnityPlayer", "UnitySendMessage"));
    }

    @Test
    public void aProviderThatIsNotReadyHandsOnAndAUsedUpListAnswersFalse() throws Exception {
        UnityPlayerActivity activity = launch().get();
        call(activity, "StartShowVideo", "2");
        // The Unity Ads stub is ready only once per initialise, so in "21" the 2 is skipped and
        // AdMob plays. The final "2" then finds no ready provider, and the used-up list answers
        // false.
        call(activity, "StartShowVideo", "21");
        call(activity, "StartShowVideo", "2");
        assertEquals(1, log("onUnityAdsStart").size());
        assertEquals(1, log("AdMob", "show rewarded video").size());
        assertEquals(Arrays.asList(COMPLETED + "(true)", COMPLETED + "(true)", COMPLETED + "(false)"),
                log("UnityPlayer", "UnitySendMessage"));
    }

    @Test
    public void anAdMobVideoThatIsNotLoadedHandsOnWithoutReportingAFailure() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // Forces the AdMob video's loaded flag false, so isLoaded is false and the list "12" must
        // move on to Unity Ads without sending a false completion.
        ReflectionHelpers.setField(ReflectionHelpers.getField(AdHelper.getInstance(activity), "adMobRewardVideo"), "loaded", false);
        call(activity, "StartShowVideo", "12");
        assertEquals(1, log("onUnityAdsStart").size());
        assertEquals(Collections.singletonList(COMPLETED + "(true)"), log("UnityPlayer", "UnitySendMessage"));
    }

    @Test
    public void aUnityAdsVideoThatEndsInAnErrorIsNotRewarded() {
        UnityPlayerActivity activity = launch().get();
        // UnityAds.initialize, called during launch, stores the activity's listener in this static
        // field. Calling onUnityAdsFinish with ERROR directly imitates a failed video without
        // going through show.
        IUnityAdsListener listener = ReflectionHelpers.getStaticField(UnityAds.class, "listener");
        listener.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.ERROR);
        assertEquals(Collections.singletonList(COMPLETED + "(false)"), log("UnityPlayer", "UnitySendMessage"));
        // No "count" key means a failed video adds nothing to the daily reward count.
        assertFalse(activity.getSharedPreferences("RewardCount", Context.MODE_PRIVATE).contains("count"));
    }

    @Test
    public void theThirdFifthAndTenthRewardOfADayAreLogged() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // Each AdMob show clears loaded, so ten shows in a row only work if the activity reloads
        // after each one. No time passes, so session_time is 0.
        for (int i = 0; i < 10; i++) call(activity, "StartShowVideo", "1");
        assertEquals(Arrays.asList("Reward_3_video session_time=0", "Reward_5_video session_time=0",
                "Reward_10_video session_time=0"), log("Firebase", "Reward_"));
    }

    @Test
    public void theFirstRewardOfANewDayStartsTheCountAgain() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // Nine rewards were counted on another day.
        int otherDay = Calendar.getInstance().get(Calendar.DATE) % 28 + 1;
        activity.getSharedPreferences("RewardCount", Context.MODE_PRIVATE).edit().putInt("day", otherDay).putInt("count", 9).apply();
        // Had the day matched, this reward would have been the tenth and logged Reward_10_video.
        // Because the day differs, the count must restart at 1.
        call(activity, "StartShowVideo", "1");
        assertEquals(Collections.emptyList(), log("Firebase", "Reward_"));
        call(activity, "StartShowVideo", "1");
        call(activity, "StartShowVideo", "1");
        // With the count restarted, two more rewards bring it to 3.
        assertEquals(1, log("Firebase", "Reward_3_video").size());
    }

    @Test
    public void pushTopicIsSubscribedAndUnsubscribed() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // true must subscribe to the topic and false must unsubscribe from it.
        call(activity, "SendFirebaseNotifications", true);
        call(activity, "SendFirebaseNotifications", false);
        assertEquals(Arrays.asList("subscribed to FTDchristmas", "unsubscribed from FTDchristmas"), log("Firebase"));
    }

    @Test
    public void remindersAreScheduledPostedAndCancelled() throws Exception {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        call(activity, "SendNotificationToUser");
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The earliest of the three alarms must fire two hours (7,200,000 ms) after now. The exact
        // equality holds only because the shadow clock stands still between the call and this
        // check.
        assertEquals(SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // A broadcast to AlarmReceiver with an unrelated action must post no notification.
        // idleMainLooper delivers it.
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class).setAction("other"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());

        // Sending the alarm's own PendingIntent must post notification 1250 with the app name as
        // title and one of the three messages as text.
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(notifications).getNotification(1250);
        assertEquals(activity.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(activity.getString(R.string.notification_message_1), activity.getString(R.string.notification_message_2),
                activity.getString(R.string.notification_message_3)).contains(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        ShadowPendingIntent open = shadowOf(notification.contentIntent);
        assertEquals(UnityPlayerActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so tapping opens the activity in a
        // fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, open.getSavedIntent().getFlags());

        // Coming back through restart must cancel every scheduled reminder.
        controller.pause().stop().restart();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void wifiIsSwitchedOnWhenOff() throws Exception {
        UnityPlayerActivity activity = launch().get();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        call(activity, "TurnOnWiFi");
        assertTrue(wifi.isWifiEnabled());
        // A second call while WiFi is already on must leave it on.
        call(activity, "TurnOnWiFi");
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void backFinishesTheActivity() {
        UnityPlayerActivity activity = launch().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void softKeyboardTextReachesTheEngine() {
        UnityPlayerActivity activity = launch().get();
        // Three cases are covered: text without reset sets the input, null text resets it, and
        // state 1 with reset closes the soft input.
        activity.mUnityPlayer.softInputReported("abc", 0, false);
        activity.mUnityPlayer.softInputReported(null, 0, false);
        activity.mUnityPlayer.softInputReported("abc", 1, true);
        assertEquals(Arrays.asList("input set to abc", "input reset", "soft input closed"), log("UnityPlayer", "input"));
    }
}
