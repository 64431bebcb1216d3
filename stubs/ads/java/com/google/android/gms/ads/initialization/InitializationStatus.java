// Stand-in for the Google Mobile Ads SDK interface InitializationStatus (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
