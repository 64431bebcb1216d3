// Stand-in for the Google Mobile Ads SDK interface OnInitializationCompleteListener (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
