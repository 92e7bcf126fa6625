/*
 * One purchase as the store reports it: the item type, the purchase JSON as the store sent it, and
 * its productId (sku) and purchaseToken, read once at construction. A missing key gives an empty
 * string; only malformed JSON throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String itemType;
    final String sku;
    final String purchaseToken;
    final String originalJson;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(this.originalJson);
        this.sku = json.optString("productId");
        this.purchaseToken = json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase(" + this.itemType + "):" + this.originalJson;
    }
}
