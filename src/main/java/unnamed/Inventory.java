/*
 * Keeps SKU details and purchases in two maps keyed by string, which other code in the package
 * fills through the package-private fields, and answers lookups from them; a missing key gives
 * null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {
    final Map<String, SkuDetails> skuDetailsMap = new HashMap();
    final Map<String, Purchase> purchaseMap = new HashMap();

    Inventory() {
    }

    public final SkuDetails getSkuDetails(String sku) {
        return this.skuDetailsMap.get(sku);
    }

    public final Purchase getPurchase(String sku) {
        return this.purchaseMap.get(sku);
    }

    /**
     * Scans every purchase instead of using the map key, so it collects the tokens of all
     * purchases whose sku field equals str; returns an empty list when none match.
     */
    final List<String> getPurchaseTokens(String str) {
        List<String> tokens = new ArrayList();
        for (Purchase purchase : this.purchaseMap.values()) {
            if (purchase.sku.equals(str)) {
                tokens.add(purchase.purchaseToken);
            }
        }
        return tokens;
    }
}
