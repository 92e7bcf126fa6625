/*
 * Receives the store's com.android.vending.billing.PURCHASES_UPDATED broadcast (the filter it is
 * registered with) and tells its listener, which then queries the inventory again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingReceiver extends BroadcastReceiver {
    public interface BillingReceiverListener {
        void receivedBroadcast();
    }

    private final BillingReceiverListener listener;

    public BillingReceiver(BillingReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.listener.receivedBroadcast();
    }
}
