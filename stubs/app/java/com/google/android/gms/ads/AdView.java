/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView, which can't be had here. A FrameLayout
 * that layouts can name; it never fills: its loads go through an InterstitialAd stand-in, so each
 * loadAd reports onAdFailedToLoad (no fill) to its listener on the main thread, as the SDK answers
 * loads later, and the view keeps the visibility the code gave it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final InterstitialAd loader;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loader = new InterstitialAd(context);
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }
}
