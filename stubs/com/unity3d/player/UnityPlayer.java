// Stand-in for the Unity engine's player view (Unity is not served for Maven): it logs what the
// activity hands to the engine instead of running a game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public Bundle getSettings() {
        return settings;
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    /** The on-screen keyboard reports its text; the engine takes it on through a soft input action. */
    public void softInputReported(String text, int state, boolean resetInput) {
        new UnityPlayerSoftInputAction(this, resetInput, text, state).a();
    }

    void nativeSetInputString(String text) {
        Log.d(TAG, "input set to " + text);
    }

    void nativeSoftInputClosed() {
        Log.d(TAG, "soft input closed");
    }

    static void access$4500(UnityPlayer player) {
        Log.d(TAG, "input reset");
    }

    abstract class d {
        d(byte kind) {
        }

        public abstract void a();
    }
}
