/*
 * Deferred task that builds an AppCardAdapter from the fragment's activity, image loader and app
 * list and attaches it to the fragment's grid; those fields are read at run time, so the view must
 * already exist.
 */
package unnamed;

import java.util.ArrayList;

final class AppListRunnable implements Runnable {
    final MarketingDialogFragment fragment;
    final ArrayList list;

    AppListRunnable(MarketingDialogFragment marketingFragment, ArrayList appList) {
        fragment = marketingFragment;
        list = appList;
    }

    public final void run() {
        AppCardAdapter appCardAdapter = new AppCardAdapter( fragment.activity, fragment.imageLoader, list );

        fragment.recyclerView.setAdapter( appCardAdapter );
    }
}
