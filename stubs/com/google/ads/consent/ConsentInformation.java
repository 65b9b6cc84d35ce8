// Stand-in for Google's consent SDK (not served for Maven): it reaches no server, so an update
// fails and the user's location stays unknown.
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class ConsentInformation {

    private static final String TAG = "Consent";
    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.d(TAG, "requestConsentInfoUpdate " + Arrays.toString(publisherIds));
        listener.onFailedToUpdateConsentInfo("no consent server can be reached");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // The location is never learnt, so it is unknown.
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        // Memory only here; the consent SDK saves it to shared preferences.
        this.consentStatus = consentStatus;
        Log.d(TAG, "consent status " + consentStatus);
    }
}
