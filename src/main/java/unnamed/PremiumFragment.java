/*
 * Runs the ad-free upgrade screen and its in-app billing. onViewCreated reads the stored purchase
 * and restore flags, sets the button state, and starts the asynchronous billing setup unless both
 * flags are already set. A successful setup registers a purchases-updated receiver, sets
 * isSetUpPayment and queries inventory; the inventory listener saves the price and unlocks the
 * screen when the item is owned. A button tap either re-queries inventory or launches the purchase
 * flow, whose result is forwarded from onActivityResult to the helper. onDestroy unregisters the
 * receiver and disposes and nulls mHelper, which makes every pending callback return early.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public class PremiumFragment extends BaseFragment implements View.OnClickListener, BillingReceiver.BillingReceiverListener {

    private LinearLayout btnPurchase;
    private TextView btnPurchaseText, paymentStatus;

    /**
     * Tag for Crashlytics log lines; onCreate replaces this default with the app_name resource.
     */
    private String appNAME = "CardMaker";

    //-------------------------------------------------- InApp Billing Related --------------------------------------------------------------\\
    BillingHelper mHelper;
    /**
     * Created only inside a successful setup callback, which is why onDestroy checks it for null
     * before unregistering.
     */
    BillingReceiver mBroadcastReceiver;

    /**
     * Both listeners are assigned in onViewCreated right after setupBilling is called, so they
     * exist only because the setup callback arrives later, after onViewCreated has returned.
     */
    BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener;
    BillingHelper.InventoryListener mGotInventoryListener;
    /**
     * True only after a successful setup callback; onClick uses it to choose between querying or
     * purchasing and running setup again.
     */
    boolean isSetUpPayment = false;

    /**
     * Clears isSetUpPayment and builds a fresh helper from the key resource, so until the new
     * callback reports success every tap falls through to another setup.
     */
    private void setupBilling() {
        isSetUpPayment = false;

        String base64EncodedPublicKey = getString(R.string.PaymentKey);
        mHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);
        // debug logging stays disabled
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {

                // On failure the flag stays false and the error is logged and shown, so the next
                // button tap retries setup.
                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appNAME, "Problem setting up in-app billing: " + result);
                    }

                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new BillingReceiver(PremiumFragment.this);
                // BillingReceiver calls receivedBroadcast on this fragment when this action
                // arrives, which triggers a fresh inventory query.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);

                // Set before queryInventory so a tap during the query already takes the ready
                // branch in onClick.
                isSetUpPayment = true;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventory();
            }
        });
    }

    /**
     * Retrieve Product list from google server
     */
    private void queryInventory() {
        // Asks for the single ad-free SKU; results go to mGotInventoryListener. A
        // BillingException, raised when another async operation is running, is only logged, so
        // this query is dropped rather than retried.
        try {
            final ArrayList<String> skuList = new ArrayList<String>();
            skuList.add(getString(R.string.PURCHASE_ID_AD_FREE));

            mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);

        } catch (BillingHelper.BillingException e) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.log(Log.ERROR, appNAME, "Error querying inventory. Another async operation in progress.");
            }
        }
    }


    /**
     * Persists the purchase and switches the screen to the bought state; the button text becomes
     * the restore label, which onClick compares against to choose the restore branch.
     */
    private void markAdFreeUnlocked() {
        AppPreferences.getInstance().setAdFreePurchased(true);
        btnPurchase.setVisibility(View.GONE);
        btnPurchaseText.setText(R.string.btn_restore_payment);
        paymentStatus.setText(R.string.purchase_ad_free);
    }

    /**
     * Verifies the developer payload of a purchase.
     * <p>
     * Every purchase is currently accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Shows an error dialog only while attached to an activity; any Throwable from building or
     * showing it is printed and swallowed, so callbacks that arrive after detach do not crash.
     */
    void complain(final String message) {
        try {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance("Error", message, "OK", "");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialogFragment.showDialog(dialog, activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------------- InApp Billing Related Ends ---------------------------------------------\\


    // request code for the purchase flow
    static final int RC_REQUEST = 10001;

    //-------------------------------------------------- Life Cycle Method's --------------------------------------------------------------//
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.drawer_premium);

        appNAME = getString(R.string.app_name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);

        // markAdFreeUnlocked and both listeners touch these views, so nothing that calls them may
        // run before onCreateView.
        btnPurchase = (LinearLayout) view.findViewById(R.id.btnPurchase);
        btnPurchaseText = (TextView) view.findViewById(R.id.btnPurchaseText);
        paymentStatus = (TextView) view.findViewById(R.id.paymentStatus);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnPurchase.setVisibility(View.VISIBLE);

        paymentStatus.setText(String.format(getString(R.string.premium_access), getString(R.string.app_name)));

        // Purchased and restored: hide the button and skip billing. Purchased but not restored:
        // show the bought state and set up billing, whose inventory check then sets the restore
        // flag. Not purchased: show the buy text with price and set up billing.
        boolean isPurchaseDone = AppPreferences.getInstance().isAdFreePurchased();
        boolean isRestored = AppPreferences.getInstance().isRestorePurchased();
        if (isPurchaseDone) {
            markAdFreeUnlocked();
            if (isRestored) {
                btnPurchase.setVisibility(View.GONE);
            } else {
                setupBilling();
            }
        } else {
            // stored price, or the default amount when none was saved yet
            AppPreferences preferences = AppPreferences.getInstance();
            String price = preferences.sharedPreferences.getString("purchase_price", preferences.context.getString(R.string.REMOVE_ADS_AMOUNT));
            // Formatting the price into btn_buy makes the text differ from the restore label, so
            // onClick takes the purchase branch.
            btnPurchaseText.setText(String.format(getString(R.string.btn_buy), price));
            setupBilling();
        }

        btnPurchase.setOnClickListener(this);

        // Callback for when a purchase is finished
        mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
            // Called by the helper when a purchase finishes; the early null check makes callbacks
            // after onDestroy do nothing.
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                if (result.isFailure()) {
                    try {
                        if (Crashlytics.getInstance() != null) {
                            Crashlytics.log(Log.ERROR, appNAME, "In-App Purchase Error:" + result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // A cancelled purchase (-1005) is ignored.
                    if (result.response != -1005) {
                        // An item that is already owned counts as purchased.
                        if (result.message.contains("7:Item Already Owned")) {
                            markAdFreeUnlocked();
                        } else {
                            complain("Error purchasing: " + result);
                        }
                    }

                    return;
                }

                if (!verifyDeveloperPayload(purchase)) {

                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appNAME, "In-App Purchase Error: Error purchasing. Authenticity verification failed.");
                    }

                    complain("Error purchasing. Authenticity verification failed.");
                    return;
                }

                if (Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.DEBUG, appNAME, "Purchase successful.");
                }

                // The restore flag set here makes the next onViewCreated hide the button and skip
                // billing setup entirely.
                markAdFreeUnlocked();
                if (btnPurchase.getVisibility() == View.VISIBLE) {
                    btnPurchase.setVisibility(View.GONE);
                }
                AppPreferences.getInstance().setRestorePurchased(true);
            }
        };

        // Hearing when Purchase history have been arrived
        mGotInventoryListener = new BillingHelper.InventoryListener() {
            // Saves the price first, then checks ownership; the ownership check still runs if the
            // price step throws.
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    // handle error here
                    if (Crashlytics.getInstance() != null) {
                        Crashlytics.log(Log.ERROR, appNAME, "Failed to query inventory: " + result);
                    }

                    return;
                }

                //Save Price
                try {
                    // Price saving sits in its own try, so a missing SKU detail only prints a
                    // trace instead of stopping the unlock check.
                    SkuDetails newSkuDetails = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
                    String price = newSkuDetails.price;

                    newSkuDetails = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));

                    AppPreferences.getInstance().savePurchasePrice(price);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // check for ad free purchased
                Purchase purchaseDetail = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));
                // Unlocks only when a purchase exists for the SKU and passes
                // verifyDeveloperPayload.
                boolean adFreePurchaseDone = purchaseDetail != null && verifyDeveloperPayload(purchaseDetail);
                if (adFreePurchaseDone) {
                    markAdFreeUnlocked();
                    // The restore flag is written once; later queries only repeat
                    // markAdFreeUnlocked.
                    if (!AppPreferences.getInstance().isRestorePurchased()) {
                        if (btnPurchase.getVisibility() == View.VISIBLE) {
                            btnPurchase.setVisibility(View.GONE);
                        }
                        AppPreferences.getInstance().setRestorePurchased(true);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideProgressBar();
        // very important:
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is printed and ignored so the helper is still disposed below.
            if (mBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // very important:
        if (mHelper != null) {
            mHelper.dispose();
            // Nulling the field after dispose is what the listeners test to stop late callbacks
            // from touching views.
            mHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // very important:
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        // The helper is given the result first so it can finish a flow started with RC_REQUEST.
        super.onActivityResult(requestCode, resultCode, data);
    }
    //-------------------------------------------------- Life Cycle Method's Ends ---------------------------------------------------------\\

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPurchase: {

                // Restore versus buy is chosen by comparing the button's current text with the
                // restore label set by markAdFreeUnlocked.
                if (btnPurchaseText.getText().toString().equals(getString(R.string.btn_restore_payment))) {
                    if (isSetUpPayment) {
                        queryInventory();
                    } else {
                        setupBilling();
                    }
                } else {
                    // End any pending async operation before starting the purchase flow.
                    if (mHelper != null)
                        mHelper.flagEndAsync();

                    if (isSetUpPayment) {
                        // isSetUpPayment being true means setupBilling has already assigned
                        // mHelper.
                        mHelper.checkNotDisposed();
                        // The purchase flow starts only when the helper reports
                        // subscriptionsSupported; otherwise the user gets the error dialog below.
                        if (mHelper.subscriptionsSupported) {
                            try {
                                // Start purchase flow for the ad free item
                                BillingHelper helper = mHelper;
                                Activity activity = getActivity();
                                String sku = getString(R.string.PURCHASE_ID_AD_FREE);
                                BillingHelper.PurchaseFinishedListener listener = mPurchaseFinishedListener;
                                helper.checkNotDisposed();
                                helper.checkSetupDone("launchPurchaseFlow");
                                helper.flagStartAsync("launchPurchaseFlow");

                                if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                                    BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                                    helper.flagEndAsync();
                                    if (listener != null) {
                                        listener.onPurchaseFinished(result, null);
                                    }
                                    return;
                                }

                                if (helper.service != null) {
                                    try {
                                        // Requests a buy intent for the SKU as an inapp item with
                                        // an empty payload; a nonzero response code ends the flow
                                        // through the listener with that same code.
                                        Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
                                        int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
                                        if (response != 0) {
                                            helper.flagEndAsync();
                                            BillingResult result = new BillingResult(response, "Unable to buy item");
                                            if (listener != null) {
                                                listener.onPurchaseFinished(result, null);
                                            }
                                            return;
                                        }

                                        // Request code, listener and item type are stored on the
                                        // helper before launching, because the outcome arrives
                                        // later through onActivityResult.
                                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                        helper.requestCode = RC_REQUEST;
                                        helper.purchaseListener = listener;
                                        helper.purchasingItemType = "inapp";
                                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_REQUEST, new Intent(), 0, 0, 0);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                        helper.flagEndAsync();
                                        BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                                        if (listener != null) {
                                            listener.onPurchaseFinished(result, null);
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        helper.flagEndAsync();
                                        BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                                        if (listener != null) {
                                            listener.onPurchaseFinished(result, null);
                                        }
                                    }
                                }

                            } catch (BillingHelper.BillingException e) {
                                if (Crashlytics.getInstance() != null) {
                                    Crashlytics.logException(e);
                                    Crashlytics.log(Log.ERROR, appNAME + ": receivedBroadcast", "Error querying inventory. Another async operation in progress.");
                                }
                                complain("Error launching purchase flow. Another async operation in progress.");
                            }
                        } else {
                            // App can work on a degraded level of functionality, without subscriptions.
                            complain("Subscriptions not supported on your device yet. Sorry!");
                        }
                    } else {
                        // Setup not ready: start it now; the user must tap again once it succeeds.
                        setupBilling();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Reuses mGotInventoryListener with false and no extra SKU list, so an item bought
            // elsewhere still unlocks this screen.
            mHelper.queryInventoryAsync(false, null, mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            if (Crashlytics.getInstance() != null) {
                Crashlytics.logException(e);
                Crashlytics.log(Log.ERROR, appNAME + ": receivedBroadcast", "Error querying inventory. Another async operation in progress.");
            }
        }
    }
}
