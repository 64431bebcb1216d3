// Stand-in for the Google Mobile Ads SDK class AdRequest (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
