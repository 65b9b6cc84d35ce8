/*
 * Holds the shared helpers that every test uses, plus the launch test itself. launch resets
 * AdHelper's static instance and builds the activity from the package's launcher intent. call
 * invokes an activity method by name through reflection, and log reads back the messages that the
 * stubs wrote to ShadowLog. Tests then assert on those messages.
 */
package com.fennoto.games.free.findTheDifference.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

/** Job 1: the launcher intent starts the activity with Unity's view as its content and the ads loaded. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity from the launcher intent, as in a new process. */
    static ActivityController<UnityPlayerActivity> launch() {
        // Clears AdHelper's static mInstance so that getInstance builds a new one for this
        // activity, rather than reusing one left by an earlier launch.
        ReflectionHelpers.setStaticField(AdHelper.class, "mInstance", null);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen on return.
        return Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
    }

    /** Calls an activity method by name, as Unity's C# side does. */
    static void call(UnityPlayerActivity activity, String name, Object... args) throws Exception {
        // getDeclaredMethods includes private methods but not inherited ones. The first method
        // with a matching name is invoked, so the arguments must suit that method. Exceptions it
        // throws come back wrapped in InvocationTargetException.
        for (Method method : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(activity, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns the messages for the tag in the order they were logged, with levels and timestamps
     * dropped.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static List<String> log(String tag, String text) {
        return log(tag).stream().filter(line -> line.contains(text)).collect(Collectors.toList());
    }

    @Test
    public void launcherIntentStartsUnityFullScreenWithAdsLoaded() {
        UnityPlayerActivity activity = launch().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The trailing space ends the unit id, so one id cannot match a longer id that starts with
        // it.
        for (int unit : new int[]{R.string.interstitial_ad_unit_id, R.string.start_interstitial_ad_unit_id, R.string.reward_video_ad_unit_id})
            assertEquals(1, log("AdMob", "loadAd " + activity.getString(unit) + " ").size());
        assertEquals(1, log("UnityAds", "initialize " + activity.getString(R.string.unity_ads_id)).size());
    }
}
