// Stands in for the Play Store's billing service in tests. It takes no payment: every request to
// buy is answered as not paid, and an item is owned only after a test calls addOwnedItem.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

public class StandInStore extends IInAppBillingService.Stub {

    /** Response code for a request to buy: no payment was made (the store's "user canceled"). */
    public static final int NOT_PAID = 1;

    private final ArrayList<String> owned = new ArrayList<>();

    /** Gives the store an owned in-app item, as purchase-data JSON like the service returns. */
    public synchronized void addOwnedItem(String sku) {
        int n = owned.size() + 1;
        owned.add("{\"productId\":" + JSONObject.quote(sku) + ",\"orderId\":\"stand-in-order-" + n
                + "\",\"purchaseToken\":\"stand-in-token-" + n + "\"}");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", NOT_PAID);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
        return answer;
    }
}
