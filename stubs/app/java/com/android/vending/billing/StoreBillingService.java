/*
 * Stands in for the store's billing service, bound in-process: onBind returns a Binder that
 * answers unpaid. In-app billing is supported, nothing is owned, the ad-free item
 * (R.string.PURCHASE_ID_AD_FREE) has details with a price, and getBuyIntent sells nothing
 * (ITEM_UNAVAILABLE). Only test code fills ownedPurchases, the purchases (JSON and signature)
 * that getPurchases then reports; the app never sets it, and BillingHelper still checks each
 * signature against the app's key.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.talvabex.cpbackgroundchanger.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    /**
     * One owned purchase as the store would report it: the purchase JSON and its signature.
     */
    public static class OwnedPurchase {
        public final String purchaseData;
        public final String signature;

        public OwnedPurchase(String purchaseData, String signature) {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    /**
     * Empty: unpaid. Set by test code only.
     */
    public static final List<OwnedPurchase> ownedPurchases = new ArrayList<OwnedPurchase>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            String adFreeSku = getString(R.string.PURCHASE_ID_AD_FREE);
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if ("inapp".equals(type) && skus != null && skus.contains(adFreeSku)) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("productId", adFreeSku);
                    item.put("type", "inapp");
                    item.put("price", "$1.99");
                    item.put("price_amount_micros", 1990000L);
                    item.put("price_currency_code", "USD");
                    item.put("title", "Remove ads");
                    item.put("description", "Use the app without ads.");
                    details.add(item.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            if ("inapp".equals(type)) {
                for (OwnedPurchase purchase : ownedPurchases) {
                    try {
                        skus.add(new JSONObject(purchase.purchaseData).optString("productId"));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    data.add(purchase.purchaseData);
                    signatures.add(purchase.signature);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
