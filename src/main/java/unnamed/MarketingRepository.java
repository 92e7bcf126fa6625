/*
 * Loads the list of promoted apps from the bundled asset "marketing.json" with Gson and gives
 * callers a fresh list on each call. getInstance creates one shared instance on its first call.
 * getMarketingItems copies the instance list when it is non-empty. Otherwise it parses the asset
 * and, for banner use, filters and shuffles the result.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public final class MarketingRepository {
    private static MarketingRepository instance;
    public ArrayList<MarketingApp> marketingItems = new ArrayList();

    /**
     * Reads the whole asset as UTF-8 text into a buffer sized from available(); on any error it
     * prints the trace and returns an empty string.
     */
    public static String readAsset(Context context, String assetFile) {
        try {
            InputStream inputStream = context.getAssets().open( assetFile );
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read( buffer );
            inputStream.close();
            return new String( buffer, "UTF-8" );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MarketingRepository getInstance() {
        if (instance == null) {
            instance = new MarketingRepository();
        }
        return instance;
    }

    public final ArrayList<MarketingApp> getMarketingItems(Context context, boolean isBannerList) {
        ArrayList<MarketingApp> marketingItems = new ArrayList();
        LinkResponse linkResponse;
        // While the instance list is empty the asset is parsed again on every call; this method
        // never fills that field itself.
        if (this.marketingItems.size() == 0) {
            Gson gson = new Gson();
            linkResponse = gson.fromJson( readAsset( context, "marketing.json" ), LinkResponse.class );
            // A missing response or apps list gives an empty result instead of a loop over null.
            if (linkResponse.getResponse() != null && linkResponse.getResponse().linkList != null && linkResponse.getResponse().linkList.size() > 0) {
                for (MarketingApp marketingItem : linkResponse.getResponse().linkList) {
                    // banner lists skip entries without a link
                    if (!isBannerList || (marketingItem.getLinkId() != null && marketingItem.getLinkId() != 0)) {
                        marketingItems.add( marketingItem );
                    }
                }
            }
        } else {
            marketingItems.addAll( this.marketingItems );
        }
        // Banner lists get a new random order on every call, while plain lists keep asset order;
        // only the local copy is shuffled.
        if (isBannerList) {
            try {
                Collections.shuffle( marketingItems );
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return marketingItems;
    }
}
