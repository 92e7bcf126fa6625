/*
 * Handles the positive button of the exit prompt by opening the developer page in the store, using
 * the fragment's activity at click time.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitYesListener implements DialogInterface.OnClickListener {

    final MarketingDialogFragment fragment;

    ExitYesListener(MarketingDialogFragment marketingFragment) {
        fragment = marketingFragment;

    }

    public final void onClick(DialogInterface dialog, int which) {
        IntentUtils.openDeveloperPage( fragment.activity, "Apps You Love" );
    }
}
