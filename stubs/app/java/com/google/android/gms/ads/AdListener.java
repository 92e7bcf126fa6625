/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which can't be had here: the callbacks the
 * app overrides, each doing nothing by default. With the stand-in ads only onAdFailedToLoad is
 * ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
