// Stand-in for Google Mobile Ads' AdMob adapter (not served for Maven): the key of AdMob's network
// extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
