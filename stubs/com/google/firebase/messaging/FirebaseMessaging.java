// Stand-in for Firebase Cloud Messaging (its server can't be had): each topic change is logged.
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.d("Firebase", "subscribed to " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.d("Firebase", "unsubscribed from " + topic);
    }
}
