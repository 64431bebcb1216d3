// Stand-in for the Google Mobile Ads SDK class RewardedAd (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Loads on the main looper's next turn (callers set a "loading" label after calling load).
 * Showing it at once reports shown, the reward, then dismissed.
 */
public abstract class RewardedAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd() {
        }));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
                return "stand-in";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        callback.onAdDismissedFullScreenContent();
    }
}
