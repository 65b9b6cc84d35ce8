// Stand-in for Google Mobile Ads (not served for Maven): the reward a watched video grants.
package com.google.android.gms.ads.reward;

/**
 * The library's RewardItem has getType and getAmount; this one has none.
 */
public interface RewardItem {
}
