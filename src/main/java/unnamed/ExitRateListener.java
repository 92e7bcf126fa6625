/*
 * Handles the neutral button of the exit prompt by opening this app's own store listing, found
 * from the activity's package name.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitRateListener implements DialogInterface.OnClickListener {
    final MarketingDialogFragment fragment;

    ExitRateListener(MarketingDialogFragment marketingFragment) {
        fragment = marketingFragment;

    }

    public final void onClick(DialogInterface dialog, int which) {
        IntentUtils.openPlayStore( fragment.activity, fragment.activity.getPackageName() );
    }
}
