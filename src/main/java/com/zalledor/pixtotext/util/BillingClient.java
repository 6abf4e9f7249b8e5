/*
 * Talks to the Play Store's billing service through the IInAppBillingService binder. startSetup
 * must come first: it binds the service and sets setupDone when billing v3 is supported, which
 * launchPurchaseFlow requires. A purchase takes two steps, launchPurchaseFlow opening the store's
 * buy screen and handleActivityResult, fed by the activity, verifying the returned data and
 * reporting to the saved listener. queryInventoryAsync and consumeAsync share the asyncInProgress
 * flag that startAsync sets and their posted tasks clear.
 */
package com.zalledor.pixtotext.util;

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
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Client of Google Play's in-app billing service (API v3): binds it, queries owned items, runs the
 * purchase flow (checking each purchase's signature against the app's public key) and consumes.
 * The async calls run one at a time, posted to the main looper.
 */
public class BillingClient {
    private static final String TAG = "TrivialDrive";

    private final Context context;
    private final String publicKey;
    /**
     * Tied to the main looper, so async work and its listeners run on the UI thread whichever
     * thread asked.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, so startSetup must have connected before any call that
     * uses it.
     */
    private IInAppBillingService service;
    private boolean debugLogging;
    private boolean setupDone;
    /**
     * True from startAsync until the posted task ends; a second async call in that window gets a
     * BillingException.
     */
    private boolean asyncInProgress;
    private int requestCode;
    /**
     * Saved when the buy screen starts and cleared when its result is handled, so each result
     * reaches one listener once.
     */
    private OnPurchaseFinishedListener purchaseListener;

    /** Thrown when an async call is asked for while another one runs. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingClient(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) Log.d(TAG, msg);
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If no app offers the billing service, setup fails at once with code 3 and nothing is
        // bound.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
            return;
        }
        context.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks about API version 3 and in-app items; any answer but 0 leaves setupDone
                    // false.
                    response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    response = -1001;
                }
                setupDone = response == 0;
                listener.onSetupFinished(new BillingResult(response, setupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Purchases are refused after a disconnect until a new setup succeeds; service
                // keeps its old value.
                setupDone = false;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void startAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        // Set on the calling thread before the task is posted, so a second call right after
        // already sees it.
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    public void queryInventoryAsync(final OnInventoryFinishedListener listener) throws BillingException {
        startAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory refresh successful.");
                try {
                    String continuationToken = null;
                    // Owned items come in pages; the loop asks again with each returned
                    // continuation token until it is empty or missing.
                    do {
                        Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        if (response != 0) {
                            result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                            // A failing page ends the loop; items from earlier pages stay in the
                            // inventory sent with the error.
                            break;
                        }
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < dataList.size(); i++) {
                            // Data and signature lists are matched by index; an item whose
                            // signature fails is logged and left out.
                            if (verify(dataList.get(i), signatureList.get(i))) {
                                Purchase purchase = new Purchase(dataList.get(i));
                                inventory.purchases.put(purchase.sku, purchase);
                            } else {
                                Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                            }
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continuationToken));
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                // Freed before the listener runs, so the listener may itself start the next async
                // call.
                asyncInProgress = false;
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /** Starts the store's buy screen for an in-app item; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        // Without finished setup the listener hears at once, with code 3 and a null purchase.
        if (!setupDone) {
            listener.onPurchaseFinished(new BillingResult(3, "Unable to buy item, billing unavailable."), null);
            return;
        }
        BillingResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            // The empty last argument is sent as the developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code and listener are saved only when the buy screen is about to start;
                // the outcome comes later through handleActivityResult.
                this.requestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new BillingResult(response, "Unable to buy item");
        } catch (RemoteException e) {
            failure = new BillingResult(-1001, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            // No result will come for a screen that never started, so the saved listener is
            // dropped and the failure reported below.
            purchaseListener = null;
            failure = new BillingResult(-1004, "Failed to send intent.");
        }
        listener.onPurchaseFinished(failure, null);
    }

    /** Handles the buy screen's result; false when the request code is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False for other request codes and for a repeat after the listener was cleared, so the
        // activity can pass every result here.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling back, so a new purchase started from inside the callback keeps
        // the listener it saves.
        purchaseListener = null;
        // With no intent, response reads 0 and the data null: a non-OK resultCode then gives
        // -1005, and RESULT_OK fails verification with -1003.
        int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // A store response other than 0 is passed on as is; otherwise a non-OK result is
            // reported as -1005.
            listener.onPurchaseFinished(new BillingResult(response != 0 ? response : -1005, "Problem purchasing item."), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed."), null);
        } else {
            try {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /** True only when the signature is the store's RSA (SHA1) signature of the data under the app's public key. */
    private boolean verify(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The Base64 key is read as an X.509 encoded RSA key; a key that fails to decode makes
            // every check return false through the catch.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, including null data or a null or malformed signature, ends here and
            // counts as unverified.
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws BillingException {
        startAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // The purchase token names what is consumed; once consumed, the product can be
                    // bought again.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
                    result = new BillingResult(response, response == 0 ? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.sku);
                }
                asyncInProgress = false;
                listener.onConsumeFinished(purchase, result);
            }
        });
    }
}
