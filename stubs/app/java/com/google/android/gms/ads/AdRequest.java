/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which can't be had here. It carries nothing:
 * the test device ids the app adds are dropped, as no ad is ever fetched for it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
