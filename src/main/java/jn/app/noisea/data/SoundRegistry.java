package jn.app.noisea.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The inventory: the purchases the store reported as owned, keyed by SKU.
 */
public class SoundRegistry {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }

    /** Returns the owned purchase of this SKU, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
