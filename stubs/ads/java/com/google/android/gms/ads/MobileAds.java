// Stand-in for the Google Mobile Ads SDK class MobileAds (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    /**
     * Completes with no mediation adapters, on the main looper's next turn: callers register
     * what waits for initialization right after this call returns.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> Collections.emptyMap()));
    }
}
