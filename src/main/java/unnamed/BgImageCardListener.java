/*
 * Handles taps in BgImageListFragment's grid. A tapped CatalogImage becomes the fragment's
 * selectedCard, and then the host activity picked by fromActivity is told to go on. The other
 * callbacks are empty.
 */
package unnamed;

import android.view.View;

import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundCatalogActivity;

final class BgImageCardListener implements ItemClickListener {

    final BgImageListFragment fragment;

    BgImageCardListener(BgImageListFragment listFragment) {
        fragment = listFragment;
    }

    @Override
    public final void onItemChecked(int position, Boolean checked) {
    }

    /**
     * Objects that are null or not a CatalogImage are ignored. The card is stored before the host
     * call, so it is already in place when confirmSelection reads it. Any exception, such as a
     * cast to the wrong activity type, is caught and printed.
     */
    @Override
    public final void onItemClick(int position, Object object) {
        try {
            if (object != null && (object instanceof CatalogImage)) {
                CatalogImage catalogImage = (CatalogImage) object;
                if (catalogImage != null) {
                    fragment.selectedCard = catalogImage;
                    // 1 and 2 call showInterstitialAd on BackgroundCatalogActivity. Other
                    // values only record the card.
                    switch (fragment.fromActivity) {
                        case 1:
                            ((BackgroundCatalogActivity) fragment.getActivity()).showInterstitialAd();
                            return;
                        case 2:
                            ((BackgroundCatalogActivity) fragment.getActivity()).showInterstitialAd();
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onItemClick(int position, String text) {
    }

    @Override
    public final void onItemClick(View view, int position) {
    }
}
