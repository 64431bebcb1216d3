// Stand-in for the Google Mobile Ads SDK interface OnUserEarnedRewardListener (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
