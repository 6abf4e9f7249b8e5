package com.zalledor.pixtotext.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's purchase data (JSON) describes it: the item and the token that
 * consumes it.
 */
public class Purchase {
    final String sku;
    final String token;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        this.token = o.optString("token", o.optString("purchaseToken"));
    }
}
