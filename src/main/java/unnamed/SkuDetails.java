/*
 * Parses one product's JSON record into price and product fields once, at construction, and keeps
 * the raw text for toString. Missing keys give empty strings or 0 through optString and optLong;
 * only malformed JSON throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String description;
    private final String itemType;
    final String productId;
    public final String price;
    private final long priceAmountMicros;
    public final String priceCurrencyCode;
    private final String title;
    private final String type;
    private final String originalJson;

    public SkuDetails(String str, String jsonPriceInfo) throws JSONException {
        // itemType comes from the caller as given, not from the JSON, unlike type.
        this.itemType = str;
        this.originalJson = jsonPriceInfo;
        JSONObject jsonOrder = new JSONObject(this.originalJson);
        this.productId = jsonOrder.optString("productId");
        this.type = jsonOrder.optString("type");
        this.price = jsonOrder.optString("price");
        // An amount in micros, e.g. 990000 stands for 0.99 in the currency from
        // price_currency_code.
        this.priceAmountMicros = jsonOrder.optLong("price_amount_micros");
        this.priceCurrencyCode = jsonOrder.optString("price_currency_code");
        this.title = jsonOrder.optString("title");
        this.description = jsonOrder.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + this.originalJson;
    }
}
