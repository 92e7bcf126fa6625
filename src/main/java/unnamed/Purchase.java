/*
 * One purchase as the store reports it: the purchase JSON (orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload, purchaseToken) parsed once at construction, the
 * raw text that the signature covers, and that signature. Missing keys give empty strings or 0;
 * only malformed JSON throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    final String purchaseToken;
    final String originalJson;
    final String signature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(this.originalJson);
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        this.sku = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState");
        this.developerPayload = json.optString("developerPayload");
        this.purchaseToken = json.optString("purchaseToken");
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + this.itemType + "):" + this.originalJson;
    }
}
