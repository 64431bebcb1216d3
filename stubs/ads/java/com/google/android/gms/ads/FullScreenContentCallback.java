// Stand-in for the Google Mobile Ads SDK class FullScreenContentCallback (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
