/*
 * Handles taps on StickerListFragment's grid. A tapped CatalogImage is stored in the fragment's
 * selectedCard, and then the host activity picked by fromActivity is told to continue. The other
 * callbacks do nothing.
 */
package unnamed;

import android.view.View;

import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundCatalogActivity;

final class StickerCardListener implements ItemClickListener {

    final StickerListFragment fragment;

    StickerCardListener(StickerListFragment listFragment) {
        fragment = listFragment;
    }

    @Override
    public final void onItemChecked(int position, Boolean checked) {
    }

    /**
     * Null items and items that are not CatalogImage are ignored. selectedCard is set before the
     * activity method runs, so the new card is already in place when it does. Any exception,
     * including a failed activity cast or a null activity, is caught and printed.
     */
    @Override
    public final void onItemClick(int position, Object object) {
        try {
            if (object != null && (object instanceof CatalogImage)) {
                CatalogImage catalogImage = (CatalogImage) object;
                if (catalogImage != null) {
                    fragment.selectedCard = catalogImage;
                    // 1 and 2 call showInterstitialAd on BackgroundCatalogActivity. Other
                    // values stop after recording the card.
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
