package jn.app.noisea.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the store's "purchases updated" broadcast on to its listener, which then queries the
 * inventory again.
 */
public class PurchaseUpdateReceiver extends BroadcastReceiver {

    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    private final PurchaseUpdateListener listener;

    public PurchaseUpdateReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
