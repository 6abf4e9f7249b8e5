// Stand-in for the Google Play Store's billing service (com.android.vending): answers as for an
// unpaid user. The start and the tests register its binder with Robolectric.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Billing is supported, nothing is owned and every buy request is refused as cancelled by the
 * user (RESPONSE_CODE 1), unless a test's own call to handOutBuyIntent says otherwise once.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private PendingIntent nextBuyIntent;

    /** Makes the next buy request hand back this buy intent (RESPONSE_CODE 0). Tests only. */
    public void handOutBuyIntent(PendingIntent buyIntent) {
        nextBuyIntent = buyIntent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", nextBuyIntent == null ? 1 : 0);
        bundle.putParcelable("BUY_INTENT", nextBuyIntent);
        nextBuyIntent = null;
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Nothing is owned, so there is nothing to consume: ITEM_NOT_OWNED.
        return 8;
    }
}
