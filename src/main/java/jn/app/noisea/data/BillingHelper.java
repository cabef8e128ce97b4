/*
 * Connects to the store's billing service over its bound interface and turns the service's Bundle
 * answers into BillingResult and Purchase objects. startSetup binds; the connection callback
 * checks billing support and hands that result to the setup listener. queryInventoryAsync and
 * launchPurchaseFlow each claim the single asyncOperation slot through startAsync. The query frees
 * the slot inside its posted task. A purchase frees it in finishPurchase, which is reached either
 * from a failed launch or from handleActivityResult when the buy activity returns. dispose unbinds
 * and clears the shared fields and the handler queue.
 */
package jn.app.noisea.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Binds the Play Store's billing service and runs setup, inventory queries and purchases on it.
 * Listeners are called on the main thread, and only one query or purchase can be under way at a
 * time. The key is only kept; no purchase signature is checked.
 */
public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, SoundRegistry inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when a query or purchase is started while another one is still under way. */
    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Every service call passes this API version and item type.
     */
    private static final int API_VERSION = 3;
    private static final String TYPE = "inapp";
    /**
     * Codes this class makes up itself: 1 when the buy activity returns anything but RESULT_OK,
     * and 6 for remote or JSON failures and for missing purchase data.
     */
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;

    private final Context context;
    private final String packageName;
    private final String key;
    /**
     * Each posted callback runs on the main looper, and dispose removes all of them in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * onServiceConnected checks bound, so a connection that arrives after dispose or after a
     * failed bind is ignored.
     */
    private boolean bound;
    private IInAppBillingService service;
    private SetupFinishedListener setupListener;
    /**
     * Holds the name of the operation under way, or null when none is. startAsync checks only this
     * field.
     */
    private String asyncOperation;
    /**
     * Both fields are set only once the buy intent has been started, so handleActivityResult
     * matches nothing before then.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!bound) {
                return;
            }
            // With a null binder, service stays null, and result keeps the unavailable value.
            service = IInAppBillingService.Stub.asInterface(binder);
            BillingResult result = unavailable();
            try {
                if (service != null) {
                    // Only 0 counts as supported; any other code becomes the result's code as it
                    // is.
                    int response = service.isBillingSupported(API_VERSION, packageName, TYPE);
                    result = new BillingResult(response,
                            response == 0 ? "Setup successful" : "Billing not supported");
                }
            } catch (RemoteException e) {
                result = new BillingResult(ERROR, "Error checking for billing support: " + e);
            }
            // On failure, finishSetup clears service, so later queries and purchases report
            // unavailable.
            finishSetup(result);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            // A binding with no binder is treated as a connection to nothing, which gives the
            // unavailable result.
            onServiceConnected(name, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so a reconnect runs the support check again, but
            // setupListener was cleared after the first setup, so nobody hears it.
            service = null;
        }
    };

    public BillingHelper(Context context, String key) {
        // Binding and unbinding use the application context, so no activity passed in here is
        // kept.
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.key = key;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Binds the billing service; the listener hears "Billing unavailable" if nothing answers. */
    public void startSetup(SetupFinishedListener listener) {
        // The listener is called at most once, because finishSetup clears it.
        setupListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        bound = true;
        try {
            // bindService returns false when nothing matches the intent, and a SecurityException
            // is treated the same way. The failure is then posted, so the listener still hears it
            // after startSetup has returned.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            handler.post(() -> finishSetup(unavailable()));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws AsyncInProgressException {
        // Throws before anything is posted if another operation holds the slot.
        startAsync("query inventory");
        handler.post(() -> {
            SoundRegistry inventory = new SoundRegistry();
            BillingResult result = queryPurchases(inventory);
            // The slot is freed before the listener runs, so the listener may start another
            // operation. Inventory is passed only on success; pages read before a failure are
            // dropped.
            asyncOperation = null;
            listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
        });
    }

    /** Asks the store for a buy intent and starts it; a refusal reaches the listener as failure. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final PurchaseFinishedListener listener, String payload)
            throws AsyncInProgressException {
        // Every path below either starts the buy activity, which leaves the slot held until
        // handleActivityResult or dispose, or posts finishPurchase, which frees it.
        startAsync("launch purchase flow");
        BillingResult failure = unavailable();
        try {
            if (service != null) {
                Bundle answer =
                        service.getBuyIntent(API_VERSION, packageName, sku, TYPE, payload);
                int response = answer.getInt("RESPONSE_CODE");
                PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                if (response != 0 || buyIntent == null) {
                    // A 0 response with no intent becomes 6, so the listener never gets a failure
                    // that carries the success code. A nonzero code such as 7 is kept as it is.
                    failure = new BillingResult(response == 0 ? ERROR : response,
                            "Unable to buy item");
                } else {
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            failure = new BillingResult(ERROR, "Error launching purchase flow: " + e);
        }
        final BillingResult result = failure;
        // Posted, so the failure reaches the listener only after launchPurchaseFlow has returned.
        handler.post(() -> finishPurchase(listener, result, null));
    }

    /** Returns false unless the request code is the one of the purchase under way. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no purchase has been launched, since purchaseListener is set only when
        // the buy intent is started and is cleared in finishPurchase.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // A resultCode other than RESULT_OK gives 1. RESULT_OK with no purchase data gives 6.
        // Otherwise the intent's RESPONSE_CODE is used, which is 0 when absent.
        int response = resultCode != Activity.RESULT_OK ? USER_CANCELED
                : json == null ? ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        try {
            if (response == 0) {
                // A Purchase is built only for code 0. JSON that cannot be parsed, or that lacks
                // productId, turns into 6 with a null purchase.
                purchase = new Purchase(json);
            }
        } catch (JSONException e) {
            response = ERROR;
        }
        String message = response == 0 ? "Purchase successful" : "Purchase not completed";
        // finishPurchase clears purchaseListener, so a second result with the same request code
        // returns false.
        finishPurchase(purchaseListener, new BillingResult(response, message), purchase);
        return true;
    }

    /** Unbinds the service and drops every listener and pending callback. */
    public void dispose() {
        if (bound) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered, which is ignored here.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // already unbound
            }
        }
        bound = false;
        service = null;
        setupListener = null;
        purchaseListener = null;
        asyncOperation = null;
        // An inventory query that is posted but has not yet run is dropped here, and its listener
        // is never called.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Pages through getPurchases, starting with a null token and passing each answer's
     * continuation token on until one comes back null or empty. A nonzero code on any page returns
     * at once. A SKU seen again replaces the earlier entry in the registry.
     */
    private BillingResult queryPurchases(SoundRegistry inventory) {
        if (service == null) {
            return unavailable();
        }
        try {
            String token = null;
            do {
                Bundle answer =
                        service.getPurchases(API_VERSION, packageName, TYPE, token);
                int response = answer.getInt("RESPONSE_CODE");
                if (response != 0) {
                    return new BillingResult(response, "Error refreshing inventory");
                }
                // A page with no data list adds nothing, but its token is still followed.
                ArrayList<String> dataList = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (dataList != null) {
                    for (String json : dataList) {
                        inventory.addPurchase(new Purchase(json));
                    }
                }
                token = answer.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException | JSONException e) {
            return new BillingResult(ERROR, "Error refreshing inventory: " + e);
        }
        return new BillingResult(0, "Inventory refresh successful");
    }

    private void startAsync(String operation) throws AsyncInProgressException {
        if (asyncOperation != null) {
            throw new AsyncInProgressException(
                    "Cannot " + operation + " while " + asyncOperation + " is under way");
        }
        asyncOperation = operation;
        log("Started: " + operation);
    }

    private void finishSetup(BillingResult result) {
        log("Setup finished: " + result);
        if (result.isFailure()) {
            service = null;
        }
        // The listener is copied and the field cleared before the call, so a listener that calls
        // startSetup again keeps its new listener.
        SetupFinishedListener listener = setupListener;
        setupListener = null;
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    private void finishPurchase(PurchaseFinishedListener listener, BillingResult result,
            Purchase purchase) {
        log("Purchase finished: " + result);
        // Cleared before the listener runs, so the listener can launch another purchase.
        asyncOperation = null;
        purchaseListener = null;
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    private static BillingResult unavailable() {
        // The same result is used when the service is null, the bind failed or the binding had no
        // binder.
        return new BillingResult(3, "Billing unavailable");
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }
}
