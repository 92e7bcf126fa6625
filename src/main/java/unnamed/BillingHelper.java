/*
 * In-app billing against the store's billing service (API version 3). startSetup binds the
 * service and checks that in-app items (and subscriptions) are supported; queryInventoryAsync asks
 * it on a background thread for the owned items and the SKU details and posts the Inventory to the
 * main thread. Each purchase must carry a valid signature under the app's public key, or it is left
 * out and the query fails. PremiumFragment runs the purchase flow itself through the fields below
 * (service, context, requestCode, purchaseListener, purchasingItemType); handleActivityResult
 * finishes it. One async operation runs at a time (flagStartAsync / flagEndAsync).
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static final String TAG = "BillingHelper";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * The main and catalog screens hold listeners that never receive a purchase, so the method
     * does nothing unless a listener overrides it.
     */
    public interface PurchaseFinishedListener {
        /**
         * Default body does nothing, so listeners that never see a purchase need not override it.
         */
        default void onPurchaseFinished(BillingResult result, Purchase purchase) {
        }
    }

    /**
     * Thrown when an async operation is started while another one is still running.
     */
    public static class BillingException extends Exception {
        BillingException(String message) {
            super(message);
        }
    }

    /**
     * The application context from the constructor; dispose sets it to null.
     */
    Context context;
    /**
     * Null until onServiceConnected, and set back to null when the service disconnects or on
     * dispose.
     */
    IInAppBillingService service;
    boolean subscriptionsSupported;
    /**
     * Matched in handleActivityResult so that results for other request codes are ignored.
     */
    int requestCode;
    PurchaseFinishedListener purchaseListener;
    /**
     * Passed to Purchase when the purchase flow's result is parsed.
     */
    String purchasingItemType;

    private final String publicKey;
    /**
     * Handler on the main looper, so the inventory listener runs on the UI thread even though the
     * query runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    private boolean debugLogging;
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    /**
     * Name of the running async operation, kept only for the log and the BillingException message.
     */
    private String asyncOperation = "";

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    /**
     * Binds to the store's billing service and reports through listener: code 3 at once if no
     * service matches, otherwise from onServiceConnected with the in-app support code, -1001 on a
     * RemoteException, or 0. Only the success path sets setupDone, which queryInventoryAsync and
     * handleActivityResult require.
     */
    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored and the listener is never
                // called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // Argument 3 is the billing API version; 0 means in-app items are supported,
                    // and any other code ends setup with setupDone still false.
                    int response = service.isBillingSupported(3, packageName, "inapp");
                    if (response != 0) {
                        subscriptionsSupported = false;
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Lack of subscription support is only recorded; it does not fail setup.
                    response = service.isBillingSupported(3, packageName, "subs");
                    subscriptionsSupported = response == 0;
                    logDebug("Subscriptions " + (subscriptionsSupported ? "" : "not ") + "supported.");
                    setupDone = true;
                } catch (RemoteException e) {
                    // Reached if either support check throws; setupDone stays false in both cases.
                    listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Reached only after setupDone has been set.
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is attempted only when the intent resolves to at least one service in the store
        // package.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Cleared so dispose does not unbind a connection that was never bound.
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds before context is cleared because unbinding needs it; after this checkNotDisposed
     * throws, and a second call skips the unbind since serviceConnection is already null.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized because flagEndAsync also runs on the inventory worker thread; a second start
     * before the first ends throws rather than queueing.
     */
    synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Does not check that an operation was running, so calling it with none is harmless.
     */
    synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * The store leaves RESPONSE_CODE out when the answer is OK; it sends an Integer, on some
     * versions a Long.
     */
    static int getResponseCodeFromBundle(Bundle bundle) {
        // A missing code counts as 0 (OK); for example a Long 0L or an Integer 6 gives 0 or 6, and
        // any other type throws.
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        throw new IllegalArgumentException("Unexpected type for RESPONSE_CODE: " + code.getClass().getName());
    }

    /**
     * Finishes the purchase flow that PremiumFragment started with requestCode: reads the store's
     * answer from the result Intent and hands the verified purchase to purchaseListener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before the disposed and setup checks, so a host can pass every activity result
        // through here.
        if (requestCode != this.requestCode) return;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Clears the async flag first, so a new operation may start whatever the outcome below.
        flagEndAsync();

        BillingResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new BillingResult(-1002, "Null data in purchase result.");
        } else {
            // A result with no extras is treated as response 0.
            int response = data.getExtras() == null ? 0 : getResponseCodeFromBundle(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESULT_OK with code 0 is parsed and verified, RESULT_OK with another code reports
            // that code, RESULT_CANCELED gives -1005, and any other result code gives -1006.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                if (purchaseData == null || signature == null) {
                    result = new BillingResult(-1008, "Purchase data or signature missing from the result.");
                } else {
                    try {
                        // Parsed before verification so the failure message can name its sku; a
                        // failed check then drops it so the listener gets null.
                        purchase = new Purchase(purchasingItemType, purchaseData);
                        if (isSignatureValid(purchaseData, signature)) {
                            result = new BillingResult(0, "Success");
                        } else {
                            result = new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku);
                            purchase = null;
                        }
                    } catch (JSONException e) {
                        result = new BillingResult(-1002, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new BillingResult(-1005, "User canceled.");
            } else {
                result = new BillingResult(-1006, "Unknown purchase response.");
            }
        }
        logDebug("Purchase finished: " + result);
        // With no listener set, the result only reaches the debug log.
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
    }

    /**
     * Asks the store for the owned in-app items and, when querySkuDetails is set, for the details
     * of those items and of moreSkus. The listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final InventoryListener listener) throws BillingException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Service and package name are read on the calling thread, before the worker starts and
        // before a later dispose could null the fields.
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    // SKU details are asked for only after the purchase query returned 0.
                    int response = queryPurchases(billingService, packageName, inventory);
                    if (response == 0 && querySkuDetails) {
                        response = querySkuDetails(billingService, packageName, inventory, moreSkus);
                    }
                    if (response == 0) {
                        result = new BillingResult(0, "Inventory refresh successful.");
                    } else {
                        result = new BillingResult(response, "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                // Cleared on the worker thread before posting, so the listener may start another
                // query from its callback.
                flagEndAsync();

                final BillingResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after dispose is dropped.
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fills the inventory with the owned in-app items, page by page. A purchase whose signature
     * does not verify is left out and the answer becomes -1003.
     */
    private int queryPurchases(IInAppBillingService billingService, String packageName, Inventory inventory)
            throws RemoteException, JSONException {
        // Records a bad signature but keeps reading, so the valid purchases from every page still
        // reach the inventory.
        boolean verificationFailed = false;
        String continueToken = null;
        // The first page is requested with a null token; each reply's continuation token asks for
        // the next page until it is null or empty.
        do {
            Bundle owned = billingService.getPurchases(3, packageName, "inapp", continueToken);
            int response = getResponseCodeFromBundle(owned);
            if (response != 0) {
                logDebug("getPurchases() failed: " + response);
                return response;
            }
            if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !owned.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !owned.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                // Returns -1002 if any of the three lists is missing; purchases added from earlier
                // pages stay in the inventory.
                return -1002;
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read in step, so the i-th signature is checked
            // against the i-th purchase.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (isSignatureValid(purchaseData, signature)) {
                    Purchase purchase = new Purchase("inapp", purchaseData);
                    // Keyed by sku, so a second purchase with the same sku replaces the first.
                    inventory.purchaseMap.put(purchase.sku, purchase);
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED: " + purchaseData);
                    verificationFailed = true;
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        // The failure code is reported only after all pages have been read.
        return verificationFailed ? -1003 : 0;
    }

    /**
     * Fills the inventory with the details of the owned items and of moreSkus.
     */
    private int querySkuDetails(IInAppBillingService billingService, String packageName, Inventory inventory,
                                List<String> moreSkus) throws RemoteException, JSONException {
        // Starts from the owned skus and appends moreSkus without repeats; for example owned [a]
        // and moreSkus [a, b] give [a, b].
        ArrayList<String> skus = new ArrayList<String>(inventory.purchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to look up it succeeds without calling the service.
        if (skus.isEmpty()) return 0;

        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = billingService.getSkuDetails(3, packageName, "inapp", query);
        if (!details.containsKey("DETAILS_LIST")) {
            int response = getResponseCodeFromBundle(details);
            logDebug("getSkuDetails() failed: " + response);
            // No DETAILS_LIST with a code of 0 is still a failure, reported as -1002.
            return response != 0 ? response : -1002;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails("inapp", json);
            // Keyed by productId; a repeated id keeps the last entry.
            inventory.skuDetailsMap.put(skuDetails.productId, skuDetails);
        }
        return 0;
    }

    /**
     * A key that does not parse makes SignatureVerifier throw; such a purchase does not verify.
     */
    private boolean isSignatureValid(String purchaseData, String signature) {
        try {
            // The key, purchase data and signature all go to SignatureVerifier, which gives the
            // answer.
            return SignatureVerifier.verifyPurchase(publicKey, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "The public key could not be read: " + e);
            return false;
        }
    }

    /**
     * Writes to the debug log only after enableDebugLogging(true).
     */
    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
