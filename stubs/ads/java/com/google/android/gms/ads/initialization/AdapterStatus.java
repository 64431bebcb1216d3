// Stand-in for the Google Mobile Ads SDK interface AdapterStatus (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();

    int getLatency();
}
