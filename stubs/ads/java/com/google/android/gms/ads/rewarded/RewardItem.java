// Stand-in for the Google Mobile Ads SDK interface RewardItem (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
