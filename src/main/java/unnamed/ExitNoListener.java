/*
 * Handles the negative button of the exit prompt by ending the whole process with status 0; the
 * stored fragment is not used.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitNoListener implements DialogInterface.OnClickListener {
    final MarketingDialogFragment fragment;

    ExitNoListener(MarketingDialogFragment marketingFragment) {
        fragment = marketingFragment;

    }

    public final void onClick(DialogInterface dialog, int which) {
        System.exit( 0 );
    }
}
