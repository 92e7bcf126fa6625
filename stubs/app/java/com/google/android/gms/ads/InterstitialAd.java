/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which can't be had here. It never
 * loads: each loadAd reports onAdFailedToLoad (no fill) to its listener on the main thread, as the
 * SDK answers loads later, isLoaded() stays false, and show() has nothing to show, so the app goes
 * on as after a closed ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
