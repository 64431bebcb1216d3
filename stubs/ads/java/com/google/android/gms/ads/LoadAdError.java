// Stand-in for the Google Mobile Ads SDK class LoadAdError (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
