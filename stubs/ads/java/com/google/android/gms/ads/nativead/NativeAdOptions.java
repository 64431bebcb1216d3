// Stand-in for the Google Mobile Ads SDK class NativeAdOptions (ads are not rebuilt; lets the app's code run, no network).
package com.google.android.gms.ads.nativead;

/** The stand-in draws no AdChoices icon, so the placement is not kept. */
public class NativeAdOptions {

    public static final int ADCHOICES_BOTTOM_RIGHT = 2;

    public static class Builder {

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
