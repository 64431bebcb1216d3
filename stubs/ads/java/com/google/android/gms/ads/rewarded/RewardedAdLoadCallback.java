// Stand-in for the Google Mobile Ads SDK class RewardedAdLoadCallback (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
