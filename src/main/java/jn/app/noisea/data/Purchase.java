package jn.app.noisea.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, read from the purchase-data JSON. Only productId is
 * required; the other values are empty when the store leaves them out.
 */
public class Purchase {

    public final String sku;
    public final String orderId;
    public final String token;
    public final String developerPayload;

    Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        sku = data.getString("productId");
        orderId = data.optString("orderId");
        token = data.optString("purchaseToken");
        developerPayload = data.optString("developerPayload");
    }
}
