/*
 * Loads a banner ad into an AdView unless the user bought the ad-free option, and shows the view
 * only once an ad has loaded. The purchase flag is a static field that each new AdHelper refreshes
 * from AppPreferences. All instances and static callers therefore see the value read by the most
 * recently constructed one.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdHelper {
    /**
     * Stays false until an AdHelper has been constructed.
     */
    public static boolean hasPurchasedPro;

    private final Context context;

    public AdHelper(Context context) {
        this.context = context;
        hasPurchasedPro = AppPreferences.getInstance().isAdFreePurchased();
    }

    /**
     * Every request built here carries the same fixed list of test device ids.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().addTestDevice("A6E42756A91640DA9EE74D1D2C33B43C")
                .addTestDevice("3E7D73F00A7D127EC8A820C76CCF9195")
                .addTestDevice("D8FFA77C43C7C17BCD3384C3A17883F5").addTestDevice("7C2827E224D24EF56F14A7373C419DE6")
                .addTestDevice("EDD5E2B69561AA435191ECED3F5AB5E4").addTestDevice("3A64E7645677E9D7DE7E63F7B77502AE")
                .addTestDevice("C7B083BE5CDF6AC18C766C3D70D58938").addTestDevice("D9BF3C6E4099A36CFEA04EA91FB35EEC")
                .addTestDevice("A7CB2ACDF0BB60185079870260ED32D1").addTestDevice("33AE3418AF217281D81A3A623D8645EF")
                .build();
    }

    /**
     * Does nothing for pro users, so the view keeps whatever visibility it already had.
     */
    public final void loadAdIfNotPro(final AdView adView) {
        new StringBuilder("Has purchased pro? ").append(hasPurchasedPro);
        if (!hasPurchasedPro) {
            adView.loadAd(buildAdRequest());
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    // The view becomes visible only after a successful load; a failed load leaves
                    // it as it was.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }
}
