// Stand-in for the Google Mobile Ads SDK class ResponseInfo (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return "stand-in";
    }
}
