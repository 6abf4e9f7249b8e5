/*
 * Sets up in-app billing for subclasses and gives them a shared progress dialog. When the activity
 * is created it builds the billing helper and starts setup asynchronously. Only if setup succeeds
 * does it register a receiver for purchase-update broadcasts and query the inventory. Each later
 * broadcast arrives through onBroadcast and queries the inventory again, and both queries report
 * to the same listener, which only logs the result. onDestroy dismisses the dialog and unregisters
 * the receiver if one was registered.
 */
package com.zalledor.pixtotext;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zalledor.pixtotext.helpers.ImmersiveMode;
import com.zalledor.pixtotext.util.BillingClient;
import com.zalledor.pixtotext.util.BillingResult;
import com.zalledor.pixtotext.util.IabBroadcastReceiver;
import com.zalledor.pixtotext.util.Inventory;

public class BaseActivity extends AppCompatActivity implements IabBroadcastReceiver.Listener{
    /**
     * Protected so subclasses can reach the billing helper; it is assigned in onCreate before
     * setup starts.
     */
    protected BillingClient iabHelper;
    /**
     * Created lazily by showProgress and reused on later calls, so at most one dialog exists per
     * activity.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless billing setup succeeded, and onDestroy relies on that null check before
     * unregistering.
     */
    private IabBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String base64EncodedPublicKey = "YOUR_APP_PUBLIC_KEY";

        // Sanity checks on the public key and the package name
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key
        Log.d("TrivialDrive", "Creating IAB helper.");
        iabHelper = new BillingClient(this, base64EncodedPublicKey);

        // enable debug logging
        iabHelper.enableDebugLogging(true);

        Log.d("TrivialDrive", "Starting setup.");
        // Setup finishes asynchronously, so the receiver and the inventory query are started only
        // from this callback.
        iabHelper.startSetup(new BillingClient.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("TrivialDrive", "Setup finished.");
                if (!result.isSuccess()) {
                    logError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Requery the inventory whenever the Play Store says the purchases changed
                broadcastReceiver = new IabBroadcastReceiver(BaseActivity.this);
                // Registering here rather than directly in onCreate keeps the receiver absent
                // whenever setup failed.
                registerReceiver(broadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));

                Log.d("TrivialDrive", "Setup successful. Querying inventory.");
                try {
                    // The catch logs that another asynchronous billing operation was already
                    // running; the query is then skipped, not retried.
                    iabHelper.queryInventoryAsync(queryInventoryListener);
                } catch (BillingClient.BillingException e) {
                    logError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    public void showProgress() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Wait a second...");
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // hideSystemUi runs only on KitKat (API 19) and later, and puts the activity
                    // back into immersive mode once the dialog closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ImmersiveMode.hideSystemUi(BaseActivity.this);
                    }
                }
            });
        }

        // Dismissing before showing lets repeated calls reuse the one cancelable-false dialog
        // instead of stacking new ones.
        progressDialog.dismiss();
        progressDialog.show();
    }

    public void dismissProgress() {
        // Makes the call a no-op when showProgress was never called or the dialog is already
        // hidden.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onBroadcast() {
        Log.d("TrivialDrive", "Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(queryInventoryListener);
        } catch (BillingClient.BillingException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when the inventory query finishes
    BillingClient.OnInventoryFinishedListener queryInventoryListener = new BillingClient.OnInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("TrivialDrive", "Query inventory finished.");

            // Quit if the helper is gone.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            // On success the inventory is not read; the callback only logs.
            Log.d("TrivialDrive", "Query inventory was successful.");
        }
    };

    /**
     * Every error goes to the error log under the same tag with a fixed prefix.
     */
    void logError(String msg) {
        Log.e("TrivialDrive", "**** TrivialDrive Error: " + msg);
    }

}
